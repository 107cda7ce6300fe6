// Stand-in for Bukkit's Material: the one item the plug-in makes.
package org.bukkit;

public enum Material { PLAYER_HEAD }

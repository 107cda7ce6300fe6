// Stand-in for Bukkit's EntityType: the one entity the plug-in spawns.
package org.bukkit.entity;

public enum EntityType { ARMOR_STAND }

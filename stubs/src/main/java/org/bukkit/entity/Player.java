// Stand-in for Bukkit's Player: an online player whose messages print as [NAME] text. It has a
// permission only when opped.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender, OfflinePlayer {
    private final String name;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() { return name; }
    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }
    public boolean hasPermission(String permission) { return Bukkit.getServer().isOp(name); }
}

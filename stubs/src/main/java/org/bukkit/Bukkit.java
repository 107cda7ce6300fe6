// Stand-in for Bukkit's static facade: hands each call on to the one stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;
    private static final BukkitScheduler scheduler = new BukkitScheduler() {};

    /**
     * Replaces the server on every call, where Bukkit's setServer throws
     * UnsupportedOperationException once a server is set.
     */
    static void setServer(Server s) { server = s; }
    public static Server getServer() { return server; }
    public static String getName() { return "StandIn"; }
    public static String getVersion() { return "StandIn (MC: 1.20.4)"; }
    public static String getBukkitVersion() { return "1.20.4-R0.1-SNAPSHOT"; }
    public static boolean getOnlineMode() { return false; }
    /**
     * Judges by thread name, not by the server's own main thread.
     */
    public static boolean isPrimaryThread() { return Thread.currentThread().getName().equals("Server thread"); }
    public static Logger getLogger() { return server.logger; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static CommandSender getConsoleSender() { return server.console; }
    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static List<World> getWorlds() { return List.of(server.world); }
    public static World getWorld(String name) { return server.getWorld(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
}

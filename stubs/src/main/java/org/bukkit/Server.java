// Stand-in for a Minecraft server: one world, online players, commands, plug-ins, services and the
// console lines of the launcher. Whatever it shows a person it prints, and keeps in output.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.milkbowl.vault.chat.Chat;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class here, where Bukkit's Server is an interface that server software implements.
 */
public class Server {
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    final Logger logger = Logger.getLogger("Minecraft");
    final World world = new World("world");
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    private final Chat chat = new Chat();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print(message); }
        public boolean hasPermission(String permission) { return true; }
        public String getName() { return "CONSOLE"; }
    };

    public Server() throws IOException {
        Bukkit.setServer(this);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                print(record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
            }
            public void flush() {}
            public void close() {}
        });
        servicesManager.register(Chat.class, chat);
        // This machine reaches no metrics service, so bStats starts switched off here.
        File bStats = new File("plugins/bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\n");
        }
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public boolean isOp(String name) { return ops.contains(name); }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name);
        return player != null ? player : () -> name;
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            // Printed to the output whatever the sender, where Bukkit sends its unknown-command
            // message to the sender.
            print("Unknown command: " + line);
            return false;
        }
        // Calls the executor directly, with no permission test, no enabled check and no usage
        // message on false, all of which Bukkit's PluginCommand does.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs one console line on the main thread and waits for it. */
    public void console(String line) {
        try {
            BukkitScheduler.MAIN.submit(() -> { handle(line); return null; }).get();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }

    private void handle(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> {
                Player player = new Player(words[1], world.getSpawnLocation());
                players.put(words[1], player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "op" -> ops.add(words[1]);
            case "sudo" -> dispatchCommand(players.get(words[1]), words[2]);
            case "prefix" -> chat.setPlayerPrefix(null, getOfflinePlayer(words[1]), words[2]);
            case "stop" -> pluginManager.disablePlugins();
            case "tab" -> {
                // A trailing space starts a new, empty argument.
                String[] args = line.substring(4).split(" ", -1);
                PluginCommand command = commands.get(args[0].toLowerCase());
                List<String> completions = command == null || command.getTabCompleter() == null ? List.of()
                        : command.getTabCompleter().onTabComplete(console, command, args[0], Arrays.copyOfRange(args, 1, args.length));
                print("Completions: " + String.join(", ", completions));
            }
            default -> dispatchCommand(console, line);
        }
    }
}

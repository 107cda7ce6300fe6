// Stand-in for Bukkit's JavaPlugin: its description, data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static PluginDescriptionFile nextDescription;
    private static File nextDataFolder;
    // Taken before the subclass's own fields are initialised, as a server's class loader does.
    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = nextDataFolder;
    private FileConfiguration config;
    private boolean enabled;

    /** Called by the plugin manager just before it builds the plug-in's main class. */
    public static void pending(PluginDescriptionFile description, File dataFolder) {
        nextDescription = description;
        nextDataFolder = dataFolder;
    }

    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}

    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder() { return dataFolder; }
    public String getName() { return description.getName(); }
    /**
     * The server's logger itself, without the [name] prefix that Bukkit's plugin logger adds.
     */
    public Logger getLogger() { return Bukkit.getLogger(); }
    public Server getServer() { return Bukkit.getServer(); }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public PluginCommand getCommand(String name) { return getServer().commands.get(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * No defaults are attached from the jar's config.yml as Bukkit does, so a key missing from the
     * data-folder file reads as null, 0 or false.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /** Copies the jar's config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }
}

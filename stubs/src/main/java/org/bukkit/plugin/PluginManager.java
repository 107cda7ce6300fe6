// Stand-in for Bukkit's PluginManager: loads a plug-in by its plugin.yml, enables and disables it,
// and hands events to the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Builds the plug-in's main class with its description and data folder, then calls onLoad. */
    public JavaPlugin loadPlugin(ClassLoader loader, URL pluginYml) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = pluginYml.openStream()) {
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        JavaPlugin.pending(description, new File("plugins", description.getName()));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugins.add(plugin);
        Bukkit.getLogger().info("[" + description.getName() + "] Loading " + description.getName() + " v" + description.getVersion());
        try {
            plugin.onLoad();
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while loading " + description.getName(), e);
        }
        return plugin;
    }

    /** Registers the commands and aliases of plugin.yml, then calls onEnable. */
    public void enablePlugin(JavaPlugin plugin) {
        PluginDescriptionFile description = plugin.getDescription();
        description.getCommands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand(name);
            Bukkit.getServer().commands.put(name, command);
            for (Object alias : (List<?>) settings.getOrDefault("aliases", List.of())) {
                Bukkit.getServer().commands.put(alias.toString(), command);
            }
        });
        Bukkit.getLogger().info("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + description.getName(), e);
            disablePlugin(plugin);
        }
    }

    /** Does nothing to a plug-in that is not enabled, as on a real server. */
    public void disablePlugin(Plugin plugin) {
        // Unlike Bukkit, disabling cancels none of the plug-in's scheduled tasks and unregisters
        // none of its services.
        if (!plugin.isEnabled()) return;
        Bukkit.getLogger().info("[" + plugin.getDescription().getName() + "] Disabling " + plugin.getDescription().getName());
        ((JavaPlugin) plugin).setEnabled(false);
        try {
            ((JavaPlugin) plugin).onDisable();
        } catch (Throwable e) {
            Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getName(), e);
        }
    }

    public void enablePlugins() { plugins.forEach(this::enablePlugin); }
    public void disablePlugins() { plugins.forEach(this::disablePlugin); }

    /**
     * The plugin argument is ignored and disablePlugin never drops the listener, so events still
     * reach a disabled plug-in's handlers; Bukkit unregisters them on disable.
     */
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            // Only public methods are scanned, while Bukkit also registers private @EventHandler
            // methods.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (Exception e) {
                        Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}

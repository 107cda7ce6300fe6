// Stand-in for Bukkit's YamlConfiguration.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    /** An empty configuration when the file is missing. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> map = new Yaml().load(reader);
                if (map != null) config.map = map;
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return config;
    }

    /** Sets the value only where the path holds none. */
    public void addDefault(String path, Object value) {
        if (!isSet(path)) set(path, value);
    }

    public YamlConfigurationOptions options() { return new YamlConfigurationOptions(); }
}

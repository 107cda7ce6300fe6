// Stand-in for DecentHolograms' API: holograms kept by name, and printed where a server would show
// them.
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.Bukkit;
import org.bukkit.Location;

public final class DHAPI {
    private static final Map<String, Hologram> holograms = new ConcurrentHashMap<>();

    public static Hologram getHologram(String name) { return holograms.get(name); }

    /**
     * Silently replaces a hologram of the same name, where DecentHolograms throws
     * IllegalArgumentException when the name is taken.
     */
    public static Hologram createHologram(String name, Location location, List<String> lines) {
        Hologram hologram = new Hologram(name, location);
        holograms.put(name, hologram);
        setHologramLines(hologram, lines);
        return hologram;
    }

    public static void setHologramLines(Hologram hologram, List<String> lines) {
        hologram.setLines(lines);
        Bukkit.getServer().print(hologram.toString());
    }

    public static void removeHologram(String name) {
        if (holograms.remove(name) != null) Bukkit.getServer().print("Hologram " + name + " removed");
    }
}

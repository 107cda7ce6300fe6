// Stand-in for a DecentHolograms hologram: a name, a location and lines of text.
package eu.decentsoftware.holograms.api.holograms;

import java.util.List;
import org.bukkit.Location;

public class Hologram {
    private final String name;
    private final Location location;
    private volatile List<String> lines = List.of();

    public Hologram(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public Location getLocation() { return location; }
    public List<String> getLines() { return lines; }
    /**
     * Plain strings here, where a DecentHolograms hologram keeps its lines in pages of line
     * objects.
     */
    public void setLines(List<String> lines) { this.lines = List.copyOf(lines); }

    @Override
    public String toString() { return "Hologram " + name + " at " + location + ":\n  " + String.join("\n  ", lines); }
}

// Stand-in for Bukkit's Entity: a named thing at a location in a world. As on a server, it moves
// only on the main thread.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class Entity {
    private volatile Location location;
    private String customName;

    public Entity(Location location) { this.location = location; }

    public Location getLocation() { return location; }
    public boolean isValid() { return location.getWorld().all.contains(this); }

    public boolean teleport(Location location) {
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("Asynchronous entity teleport!");
        this.location = location;
        return true;
    }

    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }

    public void remove() {
        location.getWorld().all.remove(this);
        Bukkit.getServer().print("Removed " + getClass().getSimpleName() + " " + customName);
    }
}

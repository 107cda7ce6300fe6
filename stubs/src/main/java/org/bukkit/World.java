// Stand-in for Bukkit's World: keeps its entities and prints each armor stand it spawns.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class World {
    private final String name;
    public final List<Entity> all = new CopyOnWriteArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5, 0, 0); }
    /** A copy, as a server hands out, so callers may remove entities while they walk it. */
    public List<Entity> getEntities() { return new ArrayList<>(all); }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = new ArmorStand(location);
        all.add(entity);
        Bukkit.getServer().print("Spawned " + type + " at " + location);
        return entity;
    }
}

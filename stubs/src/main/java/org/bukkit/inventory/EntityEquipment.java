// Stand-in for Bukkit's EntityEquipment: prints each helmet change of its armor stand, which is
// made on the main thread only.
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public class EntityEquipment {
    private final Entity holder;
    private ItemStack helmet;

    public EntityEquipment(Entity holder) { this.holder = holder; }

    public ItemStack getHelmet() { return helmet; }

    public void setHelmet(ItemStack helmet) {
        if (!Bukkit.isPrimaryThread()) throw new IllegalStateException("Asynchronous equipment change!");
        this.helmet = helmet;
        Bukkit.getServer().print("Armor stand " + holder.getCustomName() + " now wears " + helmet.getItemMeta());
    }
}

// Stand-in for Bukkit's EntityEquipment: prints each helmet change of its armor stand.
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;

public class EntityEquipment {
    private final Entity holder;
    private ItemStack helmet;

    public EntityEquipment(Entity holder) { this.holder = holder; }

    public ItemStack getHelmet() { return helmet; }

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
        Bukkit.getServer().print("Armor stand " + holder.getCustomName() + " now wears " + helmet.getItemMeta());
    }
}

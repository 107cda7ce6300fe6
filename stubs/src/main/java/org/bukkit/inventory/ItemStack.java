// Stand-in for Bukkit's ItemStack: an item with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private ItemMeta meta;

    public ItemStack(Material type) { meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta(); }
    public ItemStack(Material type, int amount, short damage) { this(type); }

    /**
     * Returns the stored meta itself, where Bukkit returns a copy.
     */
    public ItemMeta getItemMeta() { return meta; }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta; return true; }
}

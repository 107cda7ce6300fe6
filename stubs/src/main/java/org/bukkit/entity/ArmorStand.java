// Stand-in for Bukkit's ArmorStand: keeps its flags and its equipment.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

public class ArmorStand extends Entity {
    /**
     * Each flag is only stored and read back: unlike on a server, gravity moves nothing and small
     * or marker changes no hitbox.
     */
    private boolean gravity = true, visible = true, small, invulnerable, collidable = true, canPickupItems, marker;
    private final EntityEquipment equipment = new EntityEquipment(this);

    public ArmorStand(Location location) { super(location); }

    public EntityEquipment getEquipment() { return equipment; }
    public boolean isGravity() { return gravity; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isCollidable() { return collidable; }
    public void setCollidable(boolean collidable) { this.collidable = collidable; }
    public boolean getCanPickupItems() { return canPickupItems; }
    public void setCanPickupItems(boolean canPickupItems) { this.canPickupItems = canPickupItems; }
    public boolean isMarker() { return marker; }
    public void setMarker(boolean marker) { this.marker = marker; }
}

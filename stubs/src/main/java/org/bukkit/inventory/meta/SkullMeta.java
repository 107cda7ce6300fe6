// Stand-in for the server's skull meta: an owner's name, or a texture profile set into the field
// "profile" by reflection.
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;

public class SkullMeta extends ItemMeta {
    private GameProfile profile;
    private String owner;

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }

    @Override
    public String toString() {
        return owner != null ? "the head of " + owner : profile != null ? "a head with a texture profile" : "a plain head";
    }
}

/*
 * Shows player heads on hidden, spinning armor stands for the donation-top display and swaps their
 * skins later. spawnInvisibleArmorStand places a marker stand, lowered by the configured head-loc
 * offset, gives it a skull helmet and starts a timer that turns it every tick. updateArmorStand
 * later finds stands by custom name in the world of the donateTop hologram and replaces their
 * helmets. Both go through createSkull, which builds a head from either a player name or a texture
 * value and picks the item type by the server's minor version.
 */
package net.ObdeRix.StrictDonate.utils

import com.mojang.authlib.GameProfile
import com.mojang.authlib.properties.Property
import eu.decentsoftware.holograms.api.DHAPI
import net.ObdeRix.StrictDonate.Main
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.EntityType
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.scheduler.BukkitTask
import java.util.UUID

object HeadUtil {

    fun spawnInvisibleArmorStand(location: Location, value: String) {
        val world = location.world!!
        val config: FileConfiguration = Main.instance.config
        val headOffset = config.getDouble("holo-settings.hologram.head-loc")
        // The stand is lowered so its head sits at the configured offset below the given point,
        // e.g. y 70.0 with offset 1.5 gives 68.5.
        val headY = location.y - headOffset

        val armorStand = world.spawnEntity(
            Location(
                world, location.x, headY, location.z, location.yaw, location.pitch
            ),
            EntityType.ARMOR_STAND
        ) as ArmorStand

        armorStand.isGravity = false
        armorStand.isVisible = false
        armorStand.isSmall = false
        armorStand.isInvulnerable = true
        armorStand.isCollidable = false
        armorStand.canPickupItems = false
        // updateArmorStand matches stands by custom name, so this is the name it must be given to
        // reach these stands.
        armorStand.customName = "donateTop"
        armorStand.isMarker = true

        armorStand.equipment!!.helmet = createSkull(value)

        // Rotate the stand by 4 degrees every tick, on the main thread, until it is removed
        lateinit var spin: BukkitTask
        spin = Bukkit.getScheduler().runTaskTimer(Main.instance, Runnable {
            // Once the stand is no longer valid, the timer cancels itself instead of running on.
            if (!armorStand.isValid) return@Runnable spin.cancel()
            // Only the yaw changes, and it is read back from the stand each tick: 0, 4, 8 and so
            // on, a full turn every 90 ticks.
            armorStand.teleport(
                Location(
                    world, location.x, headY, location.z, armorStand.location.yaw + 4, location.pitch
                )
            )
        }, 0, 1)
    }

    /**
     * Replaces, on the main thread, the helmet on every armor stand named customName in the world
     * of the donateTop hologram. That hologram must exist or hologram!! throws.
     */
    fun updateArmorStand(customName: String, value: String) {
        Bukkit.getScheduler().runTask(Main.instance, Runnable {
            val hologram = DHAPI.getHologram("donateTop")
            val world = hologram!!.location.world
            val loadedWorld = Bukkit.getServer().getWorld(world!!.name)

            for (entity in loadedWorld!!.entities) {
                if (entity is ArmorStand) {
                    if (entity.customName != null && entity.customName == customName) {
                        entity.equipment!!.helmet = createSkull(value)
                    }
                }
            }
        })
    }

    private fun createSkull(value: String): ItemStack {
        val version = Bukkit.getBukkitVersion()
        // e.g. "1.20.1-R0.1-SNAPSHOT" -> ["1", "20", "1"]
        val parts: Array<String> = version.split("-")[0].split(Regex("\\.")).toTypedArray()
        // For "1.20.1-R0.1-SNAPSHOT", parts[1] is "20", so minorVersion is 20; a version with
        // fewer than two dot-separated parts throws here.
        val minorVersion: Int = parts[1].toInt()

        // Servers at 1.13 and later use PLAYER_HEAD; older ones use SKULL_ITEM with damage value
        // 3, looked up by name at runtime.
        val head = if (minorVersion >= 13)
            ItemStack(Material.PLAYER_HEAD) else ItemStack(
            Material.valueOf("SKULL_ITEM"), 1, 3.toShort()
        )

        val headMeta = head.itemMeta as SkullMeta?

        // Longer values are base64 texture data, shorter ones are player names
        if (value.length > 16) {
            // The texture value goes under the textures property of a profile with a random UUID;
            // the skin is read from that property.
            val profile = GameProfile(UUID.randomUUID(), null)
            profile.properties.put("textures", Property("textures", value))

            try {
                // The profile is written into the meta's private field named profile by
                // reflection; if that fails, the error is printed and the meta is applied without
                // it.
                val profileField = headMeta!!.javaClass.getDeclaredField("profile")
                profileField.isAccessible = true
                profileField[headMeta] = profile
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        } else {
            // A value of 16 characters or fewer is taken as a player name, and the skin comes from
            // that player.
            headMeta!!.owner = value
        }

        head.setItemMeta(headMeta)

        return head
    }

}

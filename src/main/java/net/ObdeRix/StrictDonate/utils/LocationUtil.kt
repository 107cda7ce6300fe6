package net.ObdeRix.StrictDonate.utils

import org.bukkit.Bukkit
import org.bukkit.Location

/**
 * Writes a location as "world;x;y;z;yaw;pitch" for config.yml and reads it back.
 */
object LocationUtil {

    fun locationToString(location: Location): String {
        return listOf(location.world!!.name, location.x, location.y, location.z, location.yaw, location.pitch).joinToString(";")
    }

    /**
     * Null when the text has not six parts, a number can't be read or the world isn't loaded.
     */
    fun stringToLocation(string: String): Location? {
        val parts = string.split(";")
        if (parts.size != 6) return null
        val world = Bukkit.getWorld(parts[0]) ?: return null
        return try {
            Location(world, parts[1].toDouble(), parts[2].toDouble(), parts[3].toDouble(), parts[4].toFloat(), parts[5].toFloat())
        } catch (e: NumberFormatException) {
            null
        }
    }
}

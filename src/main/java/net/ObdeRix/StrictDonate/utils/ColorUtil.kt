/*
 * Turns '&'-prefixed color codes in text into Bukkit chat color codes.
 */
package net.ObdeRix.StrictDonate.utils

import org.bukkit.ChatColor

object ColorUtil {

    fun colorize(input: String) : String {
        return ChatColor.translateAlternateColorCodes('&', input)
    }

}

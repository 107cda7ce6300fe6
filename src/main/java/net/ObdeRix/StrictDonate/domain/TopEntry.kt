/*
 * Turns one leaderboard row into a colored hologram line by filling the placeholders of the
 * configured entry format.
 */
package net.ObdeRix.StrictDonate.domain

import java.text.MessageFormat
import net.ObdeRix.StrictDonate.Main
import net.ObdeRix.StrictDonate.utils.ColorUtil
import org.bukkit.Bukkit

class TopEntry(val name: String, val position: Int, val sum: Long) {
    fun toHologramString(): String {
        val offPlayer = Bukkit.getOfflinePlayer(name)
        val prefix = Main.instance.chat.getPlayerPrefix(null, offPlayer)
        val entryFormat = Main.instance.config.getString("holo-settings.hologram.entryFormat")
        // MessageFormat formats the sum with the default locale's grouping, so 1234567 becomes
        // 1,234,567 in an English locale; when the format is missing, the line is empty.
        val str = entryFormat?.replace("%value%", MessageFormat.format("{0}", sum))
            ?.replace("%username%", Bukkit.getOfflinePlayer(name).name ?: "")
            ?.replace("%prefix%", prefix)
            ?.replace("%position%", position.toString()) ?: ""
        return ColorUtil.colorize(str)
    }
}

/*
 * Keeps a leaderboard of donation sums on a hologram with the id "donateTop", plus an armor stand
 * set up through HeadUtil from the top player's name. Construction removes any earlier hologram
 * and stands, builds the hologram at the saved location, and starts a repeating task that calls
 * updateTop. Each update runs two database queries whose callbacks fill topEntries and resultMap,
 * and then updateHologramData rewrites the lines in place. topEntries is shared between the query
 * callback and the redraw, so both touch it under the instance's lock.
 */
package net.ObdeRix.StrictDonate.domain

import com.google.common.collect.Lists
import eu.decentsoftware.holograms.api.DHAPI
import eu.decentsoftware.holograms.api.holograms.Hologram
import net.ObdeRix.StrictDonate.Main.Companion.instance
import net.ObdeRix.StrictDonate.utils.ColorUtil
import net.ObdeRix.StrictDonate.utils.HeadUtil
import net.ObdeRix.StrictDonate.utils.LocationUtil
import net.ObdeRix.StrictDonate.utils.SQLConnection
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.entity.ArmorStand

class DonateTop {
    /**
     * Ranked entries from the latest query, highest sum first; read by the redraw and replaced as
     * a whole in updateTop.
     */
    private val topEntries = Lists.newArrayList<TopEntry>()
    /**
     * Number of rank lines the hologram shows and the row limit passed to the query; at least 1
     * once init has read the config.
     */
    private var entriesSize = 0
    private var hologram: Hologram? = null
    /**
     * Holds only the "title" key, the text put in for %lastdonate% in the footer lines.
     */
    private val resultMap = HashMap<String, String>()

    init {
        init()
    }

    private fun init() {
        val locString = instance.config.getString("holo-settings.hologram.location")
        remove()
        if (!locString.isNullOrBlank()) {
            val location = LocationUtil.stringToLocation(locString)
            if (location != null) createHologram(location)
        }
        // maxOf turns a zero or negative setting into 1, so the hologram always has at least one
        // rank line.
        entriesSize = maxOf(1, instance.config.getInt("holo-settings.entriesSize"))

        // The first run comes after 1 tick; the period converts minutes into ticks at 20 per
        // second, so updateTime 5 gives 20 * 60 * 5 = 6000 ticks.
        Bukkit.getScheduler().runTaskTimer(
            instance,
            Runnable { this.updateTop() },
            1L,
            20L * 60 * instance.config.getInt("holo-settings.updateTime")
        )
    }

    /**
     * Deletes the hologram by its id and every armor stand in each loaded world whose custom name
     * equals that same id, so a rebuild does not leave a second stand behind.
     */
    private fun remove() {
        DHAPI.removeHologram("donateTop")
        for (world in Bukkit.getWorlds()) {
            for (entity in world.entities) {
                if (entity is ArmorStand && entity.customName != null && entity.customName == "donateTop") {
                    entity.remove()
                }
            }
        }
    }

    /**
     * Rebuilds the hologram at the new spot and saves the location string to the config, which
     * init reads back at the next start.
     */
    fun setHologramLocation(location: Location) {
        val hologram = DHAPI.getHologram("donateTop")
        if (hologram == null) {
            createHologram(location)
        } else {
            remove()
            createHologram(location)
        }
        instance.config.set("holo-settings.hologram.location", LocationUtil.locationToString(location))
        instance.saveConfig()
    }

    /**
     * Layout is title, blank, one line per rank, blank, footer. With entriesSize 3 and two footer
     * lines, that makes 8 lines.
     */
    private fun createHologram(location: Location) {
        val lines = ArrayList<String>()
        lines.add(ColorUtil.colorize(instance.config.getString("holo-settings.hologram.title") ?: ""))
        lines.add("")
        for (i in 0 until entriesSize) {
            val entry = topEntries.getOrNull(i)
            val entryVal = entry?.toHologramString()
                ?: ColorUtil.colorize(
                    instance.config.getString("holo-settings.hologram.emptyFormat")
                        ?.replace("%position%", (i + 1).toString()) ?: ""
                )
            lines.add(entryVal)
        }
        lines.add("")
        instance.config.getStringList("holo-settings.hologram.footerLines")?.forEach {
            val processed = ColorUtil.colorize(it)
            val lastDonate = resultMap["title"] ?: "§cНеизвестно"
            lines.add(processed.replace("%lastdonate%", lastDonate))
        }

        if (topEntries.isNotEmpty()) {
            val topEntry = topEntries[0]
            HeadUtil.spawnInvisibleArmorStand(location, topEntry.name)
        } else {
            // Default head texture while the top is empty
            HeadUtil.spawnInvisibleArmorStand(location, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2VkMWFiYTczZjYzOWY0YmM0MmJkNDgxOTZjNzE1MTk3YmUyNzEyYzNiOTYyYzk3ZWJmOWU5ZWQ4ZWZhMDI1In19fQ==")
        }
        DHAPI.createHologram("donateTop", location, lines)
    }

    @Synchronized
    private fun updateHologramData(): Boolean {
        // Returns false without drawing when no hologram with this id exists, for example when no
        // location was ever set.
        val hologram = DHAPI.getHologram("donateTop") ?: return false
        val lines = ArrayList<String>()
        lines.add(ColorUtil.colorize(instance.config.getString("holo-settings.hologram.title") ?: ""))
        lines.add("")
        for (i in 0 until entriesSize) {
            val entry = topEntries.getOrNull(i)
            val entryVal = entry?.toHologramString()
                ?: ColorUtil.colorize(
                    instance.config.getString("holo-settings.hologram.emptyFormat")
                        ?.replace("%position%", (i + 1).toString()) ?: ""
                )
            lines.add(entryVal)
        }
        lines.add("")
        instance.config.getStringList("holo-settings.hologram.footerLines")?.forEach {
            val processed = ColorUtil.colorize(it)
            val lastDonate = resultMap["title"] ?: "§cНеизвестно"
            lines.add(processed.replace("%lastdonate%", lastDonate))
        }

        // The lines are swapped on the existing hologram instead of recreating it, and the stand
        // is updated through the id instead of being spawned again.
        DHAPI.setHologramLines(hologram, lines)

        if (topEntries.isNotEmpty()) {
            val topEntry = topEntries[0]
            HeadUtil.updateArmorStand("donateTop", topEntry.name)
        } else {
            HeadUtil.updateArmorStand("donateTop", "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvM2VkMWFiYTczZjYzOWY0YmM0MmJkNDgxOTZjNzE1MTk3YmUyNzEyYzNiOTYyYzk3ZWJmOWU5ZWQ4ZWZhMDI1In19fQ==")
        }
        return true
    }

    interface TopLoader {
        fun load(e: List<TopEntry>)
    }

    fun getTop(): List<TopEntry> {
        // Returns a copy, so callers cannot change the list that the redraw reads.
        return topEntries.toList()
    }

    /**
     * The two queries run independently; each callback redraws the hologram, and the later redraw
     * shows both results.
     */
    fun updateTop() {
        updateLastDonAsync()
        updateTopAsync { entries ->
            // Cleared here, not before the query, so that refreshes that overlap don't list a
            // player twice; under the redraw's lock, so that no redraw reads a half-filled list.
            synchronized(this) {
                topEntries.clear()
                topEntries.addAll(entries)
            }
            updateHologramData()
        }
    }

    private fun updateTopAsync(loader: (List<TopEntry>) -> Unit) {
        val result = ArrayList<TopEntry?>()
        val connection = SQLConnection.getInstance()
        connection.executeQueryAsync(
            "SELECT * FROM `donatetop_data` ORDER BY `sum` DESC LIMIT ?",
            SQLConnection.QueryInvoker { rs ->
                var position = 1
                while (rs.next()) {
                    val player = rs.getString("player")
                    val offlinePlayer = Bukkit.getOfflinePlayer(player)
                    // Rows without a known player name are left out and take no position
                    result.add(
                        if (offlinePlayer.name != null) {
                            val sum = rs.getLong("sum")
                            TopEntry(offlinePlayer.name!!, position++, sum)
                        } else null
                    )
                }
                // Called once per query, with the entries still in descending sum order.
                loader(result.filterNotNull())
            }, entriesSize
        )
    }

    private fun updateLastDonAsync() {
        val connection = SQLConnection.getInstance()
        connection.executeQueryAsync(
            "SELECT * FROM `last_donate`",
            SQLConnection.QueryInvoker { rs ->
                while (rs.next()) {
                    val title = rs.getString("title")
                    // Cleared on every row, so after the loop only the last row's title remains;
                    // with three rows, the third one wins. An empty result leaves the earlier
                    // title in place.
                    resultMap.clear()
                    resultMap["title"] = title
                }
                // Redraws even when no rows came back, so the footer keeps the earlier title or
                // the fallback text.
                updateHologramData()
            }
        )
    }
}

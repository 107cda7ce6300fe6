/*
 * Tests the top-donators display: sethologram places the DecentHolograms hologram donateTop at the
 * player and a headed armor stand below it, and the ranking redraws the lines and the head. The
 * tests run in order and share one plug-in with two ranks, so later tests build on the sums and
 * location set earlier. Steve is op and runs sethologram through sudo.
 */
package net.ObdeRix.StrictDonate

import eu.decentsoftware.holograms.api.DHAPI
import net.ObdeRix.StrictDonate.StandIn.await
import net.ObdeRix.StrictDonate.StandIn.console
import net.ObdeRix.StrictDonate.StandIn.message
import net.ObdeRix.StrictDonate.StandIn.server
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.ArmorStand
import org.bukkit.inventory.meta.SkullMeta
import org.bukkit.scheduler.BukkitScheduler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class HologramTest {
    companion object {
        const val TITLE = "§6§lТОП ДОНАТЕРОВ"
        const val THANKS = "§7Спасибо за поддержку сервера!"

        @JvmStatic
        @BeforeAll
        fun start() {
            // With two entries only ranks 1 and 2 are shown, so the lowest sum drops off in the
            // update test.
            StandIn.start("holo-settings.entriesSize" to 2)
            listOf("join Steve", "join Alex", "join Bob", "op Steve").forEach { console(it) }
        }

        fun hologram() = DHAPI.getHologram("donateTop")
        /**
         * single fails unless exactly one stand is named donateTop, so a second sethologram must
         * move the stand, not add one.
         */
        fun stand() = Bukkit.getWorld("world")!!.entities.filterIsInstance<ArmorStand>().single { it.customName == "donateTop" }
        fun head() = stand().equipment.helmet!!.itemMeta as SkullMeta
    }

    @Test
    @Order(1)
    fun setHologram() {
        // The console has no location, so it is refused and no hologram is created.
        assertEquals(listOf("§cКоманда доступна только игрокам."), console("sd sethologram"))
        assertNull(hologram())

        console("sudo Steve sd sethologram")
        assertEquals("world 0.5, 64.0, 0.5", hologram()!!.location.toString())
        // Seven lines before any data: title, blank, two empty ranks, blank, an unknown last
        // donate, thanks.
        assertEquals(listOf(TITLE, "", "§e1. §7Пусто", "§e2. §7Пусто", "", "§7Последний донат: §f§cНеизвестно", THANKS), hologram()!!.lines)
        // The stand sits 1.5 below the hologram: 64.0 - 1.5 = 62.5.
        assertEquals("world 0.5, 62.5, 0.5", stand().location.toString())
        assertFalse(stand().isVisible)
        assertEquals("a head with a texture profile", head().toString())
        val yaw = stand().location.yaw
        // The stand turns over time, so its yaw must change.
        await { stand().location.yaw != yaw }

        val steve = server.onlinePlayers.single { it.name == "Steve" }
        // get() waits for the teleport on the main thread, so sethologram reads the new position.
        BukkitScheduler.MAIN.submit { steve.teleport(Location(steve.location.world, 10.0, 70.0, -5.0, 90f, 0f)) }.get()
        assertTrue("[Steve] ${message("messages.sethologram.success")}" in console("sudo Steve sd sethologram"))
        assertEquals("world 10.0, 70.0, -5.0", hologram()!!.location.toString())
        // 70.0 - 1.5 = 68.5: the stand moved with the hologram.
        assertEquals(68.5, stand().location.y)
        // The saved text keeps yaw and pitch, in the form LocationUtil writes.
        assertEquals("world;10.0;70.0;-5.0;90.0;0.0", YamlConfiguration.loadConfiguration(StandIn.configFile).getString("holo-settings.hologram.location"))
    }

    @Test
    @Order(2)
    fun updateRedrawsTheTop() {
        // Sums 30, 20 and 10 give the order Alex, Bob, Steve, so Steve falls outside the two
        // ranks. Alex's &cVIP prefix is shown before his name.
        listOf("prefix Alex &cVIP ", "sd setmoney Steve 10", "sd setmoney Alex 30", "sd setmoney Bob 20", "sd setlastdonate Gold").forEach { console(it) }
        await { StandIn.sum("Bob") == 20L && StandIn.query("SELECT `title` FROM `last_donate`") == "Gold" }

        // update replies at once and the lines change afterwards, so they are awaited.
        assertTrue(message("messages.update.success") in console("sd update"))
        await {
            hologram()!!.lines == listOf(TITLE, "", "§e1. §cVIP §fAlex §7- §a30 руб.", "§e2. §fBob §7- §a20 руб.", "", "§7Последний донат: §fGold", THANKS)
        }
    }

    @Test
    @Order(3)
    fun headFollowsTheLeader() {
        // The head shows rank 1, which is Alex with 30 from the previous test.
        await { head().owner == "Alex" }
        console("sd addmoney Steve 100")
        // 10 + 100 = 110 beats Alex's 30, so rank 1 and the head switch to Steve without an update
        // command.
        await { head().owner == "Steve" && hologram()!!.lines[2] == "§e1. §fSteve §7- §a110 руб." }
    }
}

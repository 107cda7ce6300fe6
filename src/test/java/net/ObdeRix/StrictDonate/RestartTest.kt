/*
 * Starts the plug-in with a hologram location already in config.yml and checks that it is drawn
 * there at enable. Then stop must remove the hologram and the stand and close the database. The
 * order annotation keeps stop last.
 */
package net.ObdeRix.StrictDonate

import eu.decentsoftware.holograms.api.DHAPI
import net.ObdeRix.StrictDonate.HologramTest.Companion.hologram
import net.ObdeRix.StrictDonate.HologramTest.Companion.stand
import net.ObdeRix.StrictDonate.StandIn.await
import net.ObdeRix.StrictDonate.StandIn.console
import org.bukkit.Bukkit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class RestartTest {
    @Test
    @Order(1)
    fun savedLocationIsReadBackAtStart() {
        // Same text form that sethologram saves: world;x;y;z;yaw;pitch.
        StandIn.start("holo-settings.hologram.location" to "world;3.0;70.0;4.0;0.0;0.0")
        assertEquals("world 3.0, 70.0, 4.0", hologram()!!.location.toString())
        // 70.0 - 1.5 = 68.5.
        assertEquals("world 3.0, 68.5, 4.0", stand().location.toString())
        // The first refresh, a tick after enable, draws a line for every rank.
        await { hologram()!!.lines.size == 2 + 5 + 1 + 2 }
    }

    @Test
    @Order(2)
    fun disableRemovesHologramAndStandsAndClosesTheDatabase() {
        // stop disables the plug-ins, which runs the plug-in's disable code.
        console("stop")
        assertNull(DHAPI.getHologram("donateTop"))
        assertTrue(Bukkit.getWorld("world")!!.entities.isEmpty())
        // Null: no row comes back once the plug-in's database is closed.
        assertNull(StandIn.query("SELECT 1"))
    }
}

/*
 * Tests the update check that runs when the plug-in loads, against a local HTTPS server that
 * serves updates/info/strictdonate, a JSON with version and link, and updates/StrictDonate.jar.
 * Each load rewrites the offered version and the auto-update setting first, then loads the
 * plug-in, enabling it only in the join test. The running version is 1.0.0, so the offered version
 * decides between the latest and outdated banners and whether the jar is downloaded.
 */
package net.ObdeRix.StrictDonate

import java.io.File
import net.ObdeRix.StrictDonate.StandIn.console
import net.ObdeRix.StrictDonate.StandIn.printed
import net.ObdeRix.StrictDonate.StandIn.server
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import standin.UpdateServer

/** Runs against the stand-in update server on this machine; stubs/hosts points updates.example here. */
class UpdateCheckTest {
    companion object {
        private val updates = File("updates")
        private const val LINK = "§fDownload latest version here: §c§lhttps://updates.example/StrictDonate.jar"

        @JvmStatic
        @BeforeAll
        fun startUpdateServer() {
            // Creating the server here runs its lazy start, which deletes plugins/, before any
            // config.yml is written; otherwise the first load would wipe the config it had just
            // saved.
            server
            File(updates, "info").mkdirs()
            File(updates, "StrictDonate.jar").writeText("the new jar")
            // The server listens on 443 and reads its certificate from update.p12 one folder up.
            UpdateServer.start(updates.toPath(), File("../update.p12"), 443)
        }

        fun load(version: String, autoUpdate: Boolean): Main {
            File(updates, "info/strictdonate").writeText("""{"version":"$version","link":"https://updates.example/StrictDonate.jar"}""")
            StandIn.config("auto-update" to autoUpdate)
            return StandIn.load()
        }
    }

    @Test
    fun banners() {
        val latest = printed { load("1.0.0", false) }
        assertTrue(latest.any { "LATEST VERSION" in it } && "§fVersion: §c§l1.0.0" in latest, latest.toString())
        val outdated = printed { load("1.0.1", false) }
        assertTrue(outdated.any { "OUTDATED VERSION" in it } && LINK in outdated, outdated.toString())
        assertTrue("§fAvailable new version: §c§l1.0.1 §8§l| §fYour version: §c§l1.0.0" in outdated)
    }

    @Test
    fun downloadOnlyWithAutoUpdateAndFiveVersionsBehind() {
        val jar = File("plugins/StrictDonate.jar")
        // A download needs both auto-update and a five-step gap: 1.0.5 without auto-update, or
        // auto-update with 1.0.4, leaves no jar.
        load("1.0.5", false)
        load("1.0.4", true)
        assertFalse(jar.exists())
        load("1.0.5", true)
        // With auto-update and 1.0.5 the served jar is saved into plugins/.
        assertEquals("the new jar", jar.readText())
    }

    @Test
    fun noticeForOppedPlayersWhoJoin() {
        StandIn.enable(load("1.0.5", false))
        console("op Steve")
        // Only ops get the link when they join; Alex isn't op and sees nothing.
        assertTrue("[Steve] $LINK" in console("join Steve"))
        assertEquals(listOf<String>(), console("join Alex"))
    }
}

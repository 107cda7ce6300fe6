package net.ObdeRix.StrictDonate

import net.ObdeRix.StrictDonate.StandIn.await
import net.ObdeRix.StrictDonate.StandIn.console
import net.ObdeRix.StrictDonate.StandIn.message
import net.ObdeRix.StrictDonate.StandIn.query
import net.ObdeRix.StrictDonate.StandIn.sum
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class CommandsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            StandIn.start()
            console("join Steve")
            console("join Alex")
        }
    }

    @Test
    fun give() {
        val out = console("strictdonate give Steve vip")
        assertTrue("[Alex] §6Steve §fкупил донат §aVIP§f!" in out, out.toString())
        assertTrue("[Steve] §6Steve §fкупил донат §aVIP§f!" in out)
        assertTrue("Unknown command: lp user Steve parent add vip" in out)
        assertTrue("§aИгрок Steve получил донат §aVIP §aза 100 руб." in out)
        await { sum("Steve") == 100L }
        console("strictdonate give Steve premium")
        await { sum("Steve") == 350L && query("SELECT `title` FROM `last_donate`") == "§bPremium" }

        assertEquals(listOf(message("messages.give.usage")), console("strictdonate give Steve"))
        assertEquals(listOf(message("messages.give.no-group")), console("strictdonate give Steve gold"))
        Thread.sleep(300)
        assertEquals(350L, sum("Steve"))
    }
}

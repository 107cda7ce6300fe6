/*
 * Drives the plug-in's strictdonate command, also typed as sd, through console lines and checks
 * both what the server prints and what lands in the donatetop_data and last_donate tables. One
 * plug-in is started and shared by every test here, with Steve and Alex online, so the tests
 * mostly work on different player names to keep their sums apart. Database writes finish after the
 * command returns, so sums that should change are polled with await. Checks that a sum should stay
 * the same sleep a fixed time and then read.
 */
package net.ObdeRix.StrictDonate

import net.ObdeRix.StrictDonate.StandIn.await
import net.ObdeRix.StrictDonate.StandIn.console
import net.ObdeRix.StrictDonate.StandIn.message
import net.ObdeRix.StrictDonate.StandIn.query
import net.ObdeRix.StrictDonate.StandIn.server
import net.ObdeRix.StrictDonate.StandIn.sum
import net.ObdeRix.StrictDonate.utils.SQLConnection
import org.apache.commons.codec.digest.DigestUtils
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class CommandsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            StandIn.start()
            // Steve and Alex online give the players that the give broadcast reaches and that tab
            // completion lists.
            console("join Steve")
            console("join Alex")
        }
    }

    @Test
    fun give() {
        // The plug-in dispatches the console command lp user Steve parent add vip. No command by
        // that name is registered here, so the server prints it as unknown, which is how the test
        // sees that it was sent.
        val out = console("strictdonate give Steve vip")
        // A line sent to a player is printed as the name in brackets and then the text, so each
        // online player must get the broadcast.
        assertTrue("[Alex] §6Steve §fкупил донат §aVIP§f!" in out, out.toString())
        assertTrue("[Steve] §6Steve §fкупил донат §aVIP§f!" in out)
        assertTrue("Unknown command: lp user Steve parent add vip" in out)
        assertTrue("§aИгрок Steve получил донат §aVIP §aза 100 руб." in out)
        // Per the confirmation line, vip is worth 100.
        await { sum("Steve") == 100L && query("SELECT `title` FROM `last_donate`") == "§aVIP" }
        console("strictdonate give Steve premium")
        // Premium adds 250 to the existing 100, giving 350 rather than replacing the sum, and the
        // last donate title moves to Premium.
        await { sum("Steve") == 350L && query("SELECT `title` FROM `last_donate`") == "§bPremium" }

        // A missing group gives usage, and a group that isn't configured gives no-group.
        assertEquals(listOf(message("messages.give.usage")), console("strictdonate give Steve"))
        assertEquals(listOf(message("messages.give.no-group")), console("strictdonate give Steve gold"))
        // Nothing should change here, so there is no condition to await; a short sleep gives a
        // stray write time to land.
        Thread.sleep(300)
        assertEquals(350L, sum("Steve"))
    }

    @Test
    fun addMoney() {
        // Too few and too many arguments both give the usage message.
        for (line in listOf("sd addmoney Bob", "sd addmoney Bob 5 6")) assertEquals(listOf(message("messages.addmoney.usage")), console(line))
        assertEquals(listOf(message("messages.addmoney.a-number")), console("sd addmoney Bob five"))
        assertEquals(listOf(message("messages.addmoney.a-positive")), console("sd addmoney Bob 0"))
        // Rejected amounts write nothing, so Bob has no row yet.
        assertNull(sum("Bob"))
        console("sd addmoney Bob 40")
        // The confirmation is printed after the write, so once it appears the row can be read
        // directly.
        await { "§aИгроку Bob добавлено 40 руб." in server.output }
        assertEquals(40L, sum("Bob"))
        console("sd addmoney Bob 2")
        // addmoney adds: 40 + 2 = 42.
        await { sum("Bob") == 42L }
    }

    @Test
    fun setMoney() {
        assertEquals(listOf(message("messages.setmoney.usage")), console("sd setmoney Carl"))
        // Only whole numbers count as numbers, so 1.5 is rejected.
        assertEquals(listOf(message("messages.setmoney.a-number")), console("sd setmoney Carl 1.5"))
        assertEquals(listOf(message("messages.setmoney.a-positive")), console("sd setmoney Carl -1"))
        console("sd setmoney Carl 70")
        await { sum("Carl") == 70L }
        // setmoney accepts 0 and replaces 70 with it, where addmoney rejects 0.
        console("sd setmoney Carl 0")
        await { "§aСумма игрока Carl теперь 0 руб." in server.output }
        assertEquals(0L, sum("Carl"))
    }

    @Test
    fun setLastDonate() {
        assertEquals(listOf(message("messages.setlastdonate.usage")), console("sd setlastdonate"))
        // Every word after the subcommand is joined with spaces into the title.
        console("sd setlastdonate Gold VIP pack")
        await { message("messages.setlastdonate.success") in server.output }
        assertEquals("Gold VIP pack", query("SELECT `title` FROM `last_donate`"))
        // The table holds one row however many titles have been set.
        assertEquals("1", query("SELECT COUNT(*) FROM `last_donate`"))
    }

    @Test
    fun closedConnectionIsOpenedAgain() {
        // The shared connection is closed from outside the plug-in, so getConnection has to notice
        // and open a new one.
        SQLConnection.getConnection().close()
        assertFalse(SQLConnection.getConnection().isClosed)
    }

    @Test
    fun reloadReadsTheFileAgain() {
        // The reloaded message becomes a fixed text, and the # comments out the rest of the old
        // value, so only a fresh read of the file prints §eReloaded!.
        StandIn.configFile.writeText(StandIn.configFile.readText().replace("reloaded: ", "reloaded: '&eReloaded!' #"))
        assertEquals(listOf("§eReloaded!"), console("strictdonate reload"))
    }

    @Test
    fun helpWithTheTypedLabel() {
        // No arguments and an unknown subcommand both print the help, eight lines in all.
        for (line in listOf("sd", "strictdonate nothing")) {
            val help = console(line)
            assertEquals(8, help.size)
            // The first usage line repeats the label as typed, sd or strictdonate.
            assertEquals("§6/${line.substringBefore(' ')} give [ник] [группа] [значение] §7- Дать донат игроку", help[1])
        }
    }

    @Test
    fun playerWithoutAdminGetsInfoOnly() {
        // The info line carries the md5 of this fixed text, so comparing with a hash computed here
        // checks the text it is built from.
        val hash = DigestUtils.md5Hex("SampleDev | StrictDonate 1.0.0")
        // Alex is not op, so the plug-in answers with a single info line and grants nothing.
        val out = console("sudo Alex sd give Alex vip")
        assertEquals(1, out.size)
        assertTrue(out[0].startsWith("[Alex] §6§lИНФО") && "1.0.0" in out[0] && hash in out[0], out[0])
        Thread.sleep(300)
        assertNull(sum("Alex"))
    }

    @Test
    fun tabCompletion() {
        // A trailing space asks for the next argument; free-text arguments show a bracketed hint,
        // and there is nothing after the group.
        val expected = mapOf(
            "sd " to "give, addmoney, setmoney, sethologram, setlastdonate, update, reload",
            "sd give " to "Alex, Steve", "sd addmoney " to "Alex, Steve", "sd setmoney " to "Alex, Steve",
            "sd setlastdonate " to "[название]", "sd give Steve " to "vip, premium, elite",
            "sd addmoney Steve " to "[сумма]", "sd setmoney Steve " to "[сумма]", "sd give Steve vip " to "",
        )
        expected.forEach { (line, completions) -> assertEquals(listOf("Completions: $completions"), console("tab $line"), line) }
    }
}

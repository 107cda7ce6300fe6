/*
 * Checks that, with a MySQL-protocol server listening on port 3306, the plug-in keeps sums there
 * and not in SQLite. The test opens its own JDBC connection with the database credentials, drops
 * both tables, starts the plug-in, and then compares rows and hologram lines after commands. It is
 * skipped when nothing answers on that port.
 */
package net.ObdeRix.StrictDonate

import eu.decentsoftware.holograms.api.DHAPI
import java.sql.DriverManager
import net.ObdeRix.StrictDonate.StandIn.await
import net.ObdeRix.StrictDonate.StandIn.console
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test

/** Runs on the local MariaDB that .ci/run starts, with the database and user of config.yml. */
class MySqlTest {
    @Test
    fun sumsAreKeptInMariaDb() {
        // A failed connection becomes a skipped test instead of an error.
        val db = runCatching { DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/strictdonate?user=strictdonate&password=strictdonate") }
        assumeTrue(db.isSuccess, "no MariaDB on 127.0.0.1:3306")
        val sql = db.getOrThrow().createStatement()
        // Dropping the tables first means the plug-in must create them at start, which the SHOW
        // TABLES check then proves.
        sql.execute("DROP TABLE IF EXISTS `donatetop_data`, `last_donate`")
        fun sums() = sql.executeQuery("SELECT `player`, `sum` FROM `donatetop_data` ORDER BY `player`").use { rs ->
            generateSequence { if (rs.next()) rs.getString(1) + "=" + rs.getLong(2) else null }.toList()
        }

        // StandIn.config sets port 1 by default, which falls back to SQLite; 3306 reaches the
        // database.
        val log = StandIn.printed { StandIn.start("database.connection.port" to 3306) }
        assertTrue("Database connection established successfully!" in log && log.none { "SQLite" in it }, log.toString())
        val tables = sql.executeQuery("SHOW TABLES").use { rs -> generateSequence { if (rs.next()) rs.getString(1) else null }.toSet() }
        assertEquals(setOf("donatetop_data", "last_donate"), tables)

        listOf("join Steve", "op Steve", "sudo Steve sd sethologram", "sd give Steve vip", "sd addmoney Alex 30").forEach { console(it) }
        // vip gives Steve 100; rows are ordered by player name.
        await { sums() == listOf("Alex=30", "Steve=100") }
        console("sd addmoney Alex 90")
        // 30 + 90 = 120, so Alex moves above Steve.
        await { sums() == listOf("Alex=120", "Steve=100") }
        console("sd update")
        await { DHAPI.getHologram("donateTop")!!.lines.subList(2, 4) == listOf("§e1. §fAlex §7- §a120 руб.", "§e2. §fSteve §7- §a100 руб.") }
    }
}

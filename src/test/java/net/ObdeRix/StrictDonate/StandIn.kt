package net.ObdeRix.StrictDonate

import java.io.File
import net.ObdeRix.StrictDonate.utils.ColorUtil
import net.ObdeRix.StrictDonate.utils.SQLConnection
import org.bukkit.Server
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.scheduler.BukkitScheduler
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * Starts the stand-in server in this JVM, in a clean plugins/ folder, and joins the plug-in to it
 * as the launcher does: plugin.yml, onLoad, onEnable. Enable it once a JVM.
 */
object StandIn {
    val server: Server by lazy {
        File("plugins").deleteRecursively()
        Server()
    }
    val configFile = File("plugins/StrictDonate/config.yml")

    /** The jar's config.yml with these changes; MySQL at a closed port, so SQLite is used. */
    fun config(vararg changes: Pair<String, Any>) {
        val config = YamlConfiguration.loadConfiguration(File(javaClass.getResource("/config.yml")!!.toURI()))
        config.set("database.connection.port", 1)
        changes.forEach { (path, value) -> config.set(path, value) }
        config.save(configFile)
    }

    fun load(): Main = server.pluginManager.loadPlugin(javaClass.classLoader, javaClass.getResource("/plugin.yml")) as Main

    fun start(vararg changes: Pair<String, Any>): Main {
        server
        config(*changes)
        return load().also { enable(it) }
    }

    fun enable(plugin: Main) = BukkitScheduler.MAIN.submit { server.pluginManager.enablePlugin(plugin) }.get()

    /** What the server printed while the block ran. */
    fun printed(block: () -> Unit): List<String> {
        val before = server.output.size
        block()
        return synchronized(server.output) { server.output.subList(before, server.output.size).toList() }
    }

    fun console(line: String): List<String> = printed { server.console(line) }

    fun message(path: String): String = ColorUtil.colorize(Main.instance.config.getString(path)!!)

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue(System.currentTimeMillis() < end, "timed out")
            Thread.sleep(50)
        }
    }

    fun query(sql: String, vararg args: Any): String? {
        var value: String? = null
        SQLConnection.executeQuerySync(sql, { rs -> if (rs.next()) value = rs.getString(1) }, *args)
        return value
    }

    fun sum(player: String): Long? = query("SELECT `sum` FROM `donatetop_data` WHERE `player`=?", player)?.toLong()
}

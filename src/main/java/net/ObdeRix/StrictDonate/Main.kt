/*
 * Main plugin class that checks its version, sets up its services, and cleans up on shutdown.
 * Loading compares the plugin's version with the one VersionUtil reports, prints a console banner
 * and may download a new jar. Enabling stores the singleton, loads config, opens the SQL
 * connection, shares one DonateTop between command handling and tab completion, resolves the Vault
 * Chat provider, and registers the VersionUtil listener and metrics. Disabling removes the
 * "donateTop" hologram and any armor stands with that name, and closes the SQL connection.
 */
package net.ObdeRix.StrictDonate

import eu.decentsoftware.holograms.api.DHAPI
import java.io.IOException
import net.ObdeRix.StrictDonate.commands.CommandListener
import net.ObdeRix.StrictDonate.commands.TabCompleteListener
import net.ObdeRix.StrictDonate.domain.DonateTop
import net.ObdeRix.StrictDonate.utils.DownloadUtil
import net.ObdeRix.StrictDonate.utils.MetricsUtil
import net.ObdeRix.StrictDonate.utils.SQLConnection
import net.ObdeRix.StrictDonate.utils.VersionUtil
import net.milkbowl.vault.chat.Chat
import org.bukkit.Bukkit
import org.bukkit.entity.ArmorStand
import org.bukkit.plugin.java.JavaPlugin

class Main : JavaPlugin() {
    /**
     * Assigned in setupChat during onEnable; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chat: Chat
        private set
    /**
     * Set to true only in onNewVersion, whenever the two version strings differ.
     */
    var updateAvailable = false
    /**
     * Compared with oldVersion as whole strings, so any difference counts as an update, even an
     * older remote version.
     */
    var newVersion: String = VersionUtil.version
    var oldVersion: String = getPluginVersion()
    var link: String = VersionUtil.getLink()

    companion object {
        // Assigned first in onEnable, so it cannot be read during onLoad or onNewVersion.
        @JvmStatic
        lateinit var instance: Main
            private set
    }

    override fun onLoad() {
        // Runs before onEnable, so the check and any download happen before the default config is
        // saved or SQL is connected.
        onNewVersion()
    }

    override fun onEnable() {
        instance = this
        this.saveDefaultConfig()
        this.reloadConfig()
        val sqlConnection = SQLConnection.getInstance()
        sqlConnection.connect()
        // A single DonateTop instance is created here and passed to the command executor.
        val donateTop = DonateTop()
        initCommands(donateTop)
        setupChat()
        server.pluginManager.registerEvents(VersionUtil(), this)
        startMetrics()
    }

    private fun startMetrics() {
        MetricsUtil(this, 22341)
    }

    private fun initCommands(donateTop : DonateTop) {
        // If the plugin description declares no "strictdonate" command, getCommand returns null
        // and nothing is registered.
        this.getCommand("strictdonate")?.let {
            it.setExecutor(CommandListener(this, donateTop))
            it.setTabCompleter(TabCompleteListener(this))
        }
    }

    private fun onNewVersion() {

            if (newVersion != oldVersion) {
                // Обновляем статус, если доступна новая версия
                updateAvailable = true

                // Извлекаем только цифры из строк версий
                val oldVer = oldVersion.replace("\\D+".toRegex(), "").toInt()
                // Only digits are kept and joined, so "1.2.3" becomes 123 and "1.2.8" becomes 128,
                // a difference of 5. Each string must contain a digit, or toInt throws.
                val newVer = newVersion.replace("\\D+".toRegex(), "").toInt()

                // Вычисляем разницу между новой и старой версиями
                val versionDifference = newVer - oldVer

                Bukkit.getConsoleSender()
                    .sendMessage("§4§l              [STRICTDONATE $oldVersion §8§l| §4§lOUTDATED VERSION]               ")
                Bukkit.getConsoleSender().sendMessage("")  // Пустая строка для визуального разделения
                Bukkit.getConsoleSender().sendMessage("§fAuthor: §c§l@example_author")
                Bukkit.getConsoleSender().sendMessage("§fAvailable new version: §c§l$newVersion §8§l| §fYour version: §c§l$oldVersion")
                Bukkit.getConsoleSender().sendMessage("§fDownload latest version here: §c§l$link")
                Bukkit.getConsoleSender().sendMessage("")  // Пустая строка для визуального разделения
                Bukkit.getConsoleSender()
                    .sendMessage("§4§l              [STRICTDONATE $oldVersion §8§l| §4§lOUTDATED VERSION]               ")

                // Проверка, нужно ли скачать новую версию
                if (config.getBoolean("auto-update", true) && versionDifference >= 5) {
                    Bukkit.getLogger().severe("§7[StrictDonate] Version difference is too big. Downloading new version...")
                    try {
                        // Скачиваем новую версию
                        DownloadUtil.downloadFile(link, "plugins/StrictDonate.jar")
                        Bukkit.getLogger().warning("§7[StrictDonate] New version downloaded. Please restart the server/plugin to apply the update.")
                        // Выключаем плагин перед обновлением
                        server.pluginManager.disablePlugin(this)
                    } catch (e: IOException) {
                        Bukkit.getLogger().severe("§7[StrictDonate] §fError downloading the new version: ${e.message}")
                    }
                }
            } else {
                // Логи, если уже используется последняя версия
                Bukkit.getConsoleSender()
                    .sendMessage("§4§l              [STRICTDONATE  $oldVersion §8§l| §4§lLATEST VERSION ]               ")
                Bukkit.getConsoleSender().sendMessage("")  // Пустая строка для визуального разделения
                Bukkit.getConsoleSender().sendMessage("§fAuthor: §c§l@example_author")
                Bukkit.getConsoleSender().sendMessage("§fVersion: §c§l$oldVersion")
                Bukkit.getConsoleSender().sendMessage("")  // Пустая строка для визуального разделения
                Bukkit.getConsoleSender()
                    .sendMessage("§4§l              [STRICTDONATE  $oldVersion §8§l| §4§lLATEST VERSION]               ")
            }
        }

    override fun onDisable() {
        // Uses the same "donateTop" name that the armor-stand sweep below matches.
        DHAPI.removeHologram("donateTop")
        val sqlConnection = SQLConnection.getInstance()
        sqlConnection.disconnect()

        Bukkit.getWorlds().forEach { world ->
            world.entities.forEach { entity ->
                if (entity is ArmorStand && entity.customName != null && entity.customName == "donateTop") {
                    entity.remove()
                }
            }
        }
    }

    fun getPluginVersion(): String {
        return description.version
    }

    private fun setupChat() {
        // error() throws IllegalStateException when Vault has no Chat registration. This aborts
        // onEnable after the commands are already registered but before the listener and metrics
        // are set up.
        chat = server.servicesManager.getRegistration(
            Chat::class.java
        )?.provider ?: error("Chat provider not found")
    }
}

/*
 * Runs the plugin's admin command: it checks a permission, then sends the first argument to one
 * handler per subcommand, and each handler replies with a config message passed through
 * ColorUtil.colorize. The give, addmoney and setmoney handlers change donation sums in the
 * database from asynchronous scheduler tasks through SQLConnection, and the give and setlastdonate
 * handlers store a last-donate title the same way. The read-then-write sum updates lock on
 * SQLConnection, so only one runs at a time. After a sum changes, donateTopInstance.updateTop()
 * refreshes the top; update calls it directly, and sethologram passes a location to the same
 * DonateTop. Each config message key read here is forced non-null, so it must exist.
 */
package net.ObdeRix.StrictDonate.commands

import java.sql.SQLException
import java.util.Locale
import net.ObdeRix.StrictDonate.Main
import net.ObdeRix.StrictDonate.domain.DonateTop
import net.ObdeRix.StrictDonate.utils.ColorUtil
import net.ObdeRix.StrictDonate.utils.SQLConnection
import net.md_5.bungee.api.ChatColor
import org.apache.commons.codec.digest.DigestUtils
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

/**
 * plugin supplies the config and owns the scheduled tasks, and donateTopInstance is the DonateTop
 * that is refreshed after sum changes.
 */
class CommandListener(
    private val plugin: Main,
    private val donateTopInstance: DonateTop
) : CommandExecutor {

    /**
     * Every path returns true, so Bukkit never prints its own usage line; a missing or unknown
     * subcommand shows the help text instead.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
        
        // A sender without strictdonate.admin gets only an info line with the plugin version and
        // an MD5 hex digest of a fixed string that contains that version, and no subcommand runs.
        if (!sender.hasPermission("strictdonate.admin")) {
            val md5Hash = DigestUtils.md5Hex("SampleDev | StrictDonate ${plugin.description.version}")
            sender.sendMessage("§6§lИНФО: §fДанный сервер использует §6StrictDonate §fверсии §6${plugin.description.version} §7(§6${md5Hash}§7) §fот §6§lSampleDev §7(§9t.me/sampledev§7).")
            return true
        }

        if (args.isEmpty()) {
            sendHelp(sender, label)
            return true
        }

        // Only the subcommand is lowercased, with the default locale, so GIVE and give both reach
        // handleGive, while player names and other arguments keep their case.
        when (args[0].lowercase(Locale.getDefault())) {
            "addmoney" -> handleAddMoney(sender, args)
            "reload" -> handleReload(sender)
            "update" -> handleUpdate(sender)
            "give" -> handleGive(sender, args)
            "setlastdonate" -> handleSetLastDonate(sender, args)
            "sethologram" -> handleSetHologram(sender, args)
            "setmoney" -> handleSetMoney(sender, args)
            else -> sendHelp(sender, label)
        }
        return true
    }

    private fun handleReload(sender: CommandSender) {
        // The config is reloaded first, so the reply text itself comes from the freshly loaded
        // file.
        plugin.reloadConfig()
        sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.reload.reloaded")!!))
    }

    private fun handleGive(sender: CommandSender, args: Array<String>) {
        // At least a player and a group are needed, and any arguments after the third are ignored.
        if (args.size < 3) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.give.usage")!!))
            return
        }

        val argPlayer = args[1]
        val argGroup = args[2]
        // A group is the child section under donate-settings.donates whose key matches the
        // argument exactly; a missing parent section and a missing key both give the no-group
        // reply.
        val donateSection = plugin.config.getConfigurationSection("donate-settings.donates")
        val donate = donateSection?.getConfigurationSection(argGroup)

        if (donate == null) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.give.no-group")!!))
            return
        }

        val donateDisplayName = donate.getString("display")
        // getInt returns 0 when cost is absent, so such a group still creates a row but adds
        // nothing to the sum.
        val cost = donate.getInt("cost")

        // Each broadcast line goes to every online player, with %player replaced by the given name
        // and %group by the display name, not the group key.
        donate.getStringList("messages").forEach { message ->
            val formattedMessage = message.replace("%player", argPlayer).replace("%group", donateDisplayName!!)
            Bukkit.getOnlinePlayers().forEach { it.sendMessage(formattedMessage) }
        }

        // Commands run as the console in config order, and here %group becomes the group key, e.g.
        // vip, rather than its display name.
        donate.getStringList("commands").forEach { commandToExecute ->
            val formattedCommand = commandToExecute.replace("%player", argPlayer).replace("%group", argGroup)
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), formattedCommand)
        }

// The lookup and write run off the main thread, one sum update at a time, and the top is refreshed
// after them. With no row, the player's sum starts at the group cost. Otherwise the cost is added,
// e.g. stored 150 plus cost 50 becomes 200.
Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
    try {
        // addmoney and setmoney lock the same SQLConnection object, so a concurrent change for the
        // same player cannot read the sum before this write has run.
        synchronized(SQLConnection) { SQLConnection.getInstance().getResult("SELECT * FROM `donatetop_data` WHERE `player`=?", argPlayer).use { res ->
            if (!res!!.next()) {
                SQLConnection.getInstance().executeSync("INSERT INTO `donatetop_data` (`player`, `sum`) VALUES (?, ?)", argPlayer, cost)
            } else {
                // The stored sum is read as a Long, so the Int cost is widened before it is added.
                val totalAmount = res.getLong("sum") + cost
                SQLConnection.getInstance().executeSync("UPDATE `donatetop_data` SET `sum`=? WHERE `player`=?", totalAmount, argPlayer)
            }
        } }
    } catch (e: SQLException) {
        sender.sendMessage("${ChatColor.RED}Не удалось обновить данные: ${e.message}")
    }
    donateTopInstance.updateTop()
})

        // A separate task replaces the single last-donate row with the group's display name; this
        // task takes no lock and has no set order relative to the sum task above.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
            SQLConnection.getInstance().executeSync("DELETE FROM `last_donate`")
            SQLConnection.getInstance().executeSync("INSERT INTO `last_donate` (`title`) VALUES (?)", donateDisplayName!!)
        })

        // The success reply is sent right away on the calling thread, before either database task
        // has finished, and its placeholders have a percent sign on both sides.
        sender.sendMessage(ColorUtil.colorize(
            plugin.config.getString("messages.give.success")!!
                .replace("%player%", argPlayer)
                .replace("%group%", donateDisplayName!!)
                .replace("%amount%", cost.toString())
        ))
    }

    private fun handleAddMoney(sender: CommandSender, args: Array<String>) {
        // Exactly two arguments, a player and an amount, must follow the subcommand.
        if (args.size != 3) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.addmoney.usage")!!))
            return
        }

        val playerName = args[1]
        val amount: Long
        try {
            // toLong rejects decimals and values outside the Long range, e.g. 1.5 or
            // 99999999999999999999, and both get the a-number reply.
            amount = args[2].toLong()
        } catch (e: NumberFormatException) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.addmoney.a-number")!!))
            return
        }

        // Zero and negative amounts are refused here, whereas setmoney accepts zero.
        if (amount <= 0) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.addmoney.a-positive")!!))
            return
        }

// With no row, the amount becomes the starting sum. Otherwise it is added to the stored sum, one
// sum update at a time.
Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
    try {
        synchronized(SQLConnection) { SQLConnection.getInstance().getResult("SELECT * FROM `donatetop_data` WHERE `player`=?", playerName).use { res ->
            if (!res!!.next()) {
                SQLConnection.getInstance().executeSync("INSERT INTO `donatetop_data` (`player`, `sum`) VALUES (?, ?)", playerName, amount)
            } else {
                val totalAmount = res.getLong("sum") + amount
                SQLConnection.getInstance().executeSync("UPDATE `donatetop_data` SET `sum`=? WHERE `player`=?", totalAmount, playerName)
            }
        } }
    } catch (e: SQLException) {
        sender.sendMessage("${ChatColor.RED}Не удалось обновить данные: ${e.message}")
        // Returning from the Runnable skips both the success reply and the top refresh when the
        // write failed.
        return@Runnable
    }

    // Unlike give, this success reply is sent only after the database write has returned.
    sender.sendMessage(ColorUtil.colorize(
        plugin.config.getString("messages.addmoney.success")!!
            .replace("%player%", playerName)
            .replace("%amount%", amount.toString())
    ))
    donateTopInstance.updateTop()
})
    }

    private fun handleUpdate(sender: CommandSender) {
        // The top is refreshed on the calling thread, and the reply is sent as soon as updateTop
        // returns.
        donateTopInstance.updateTop()
        sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.update.success")!!))
    }

    private fun handleSetMoney(sender: CommandSender, args: Array<String>) {
        if (args.size != 3) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.setmoney.usage")!!))
            return
        }

        val playerName = args[1]
        val amount: Long
        try {
            amount = args[2].toLong()
        } catch (e: NumberFormatException) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.setmoney.a-number")!!))
            return
        }

        // Zero passes, so setmoney with 0 resets a player's sum and keeps the row.
        if (amount < 0) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.setmoney.a-positive")!!))
            return
        }

        // Unlike addmoney, an existing sum is replaced rather than increased, one sum update at a time.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
    try {
        synchronized(SQLConnection) { SQLConnection.getInstance().getResult("SELECT * FROM `donatetop_data` WHERE `player`=?", playerName).use { res ->
            if (!res!!.next()) {
                SQLConnection.getInstance().executeSync("INSERT INTO `donatetop_data` (`player`, `sum`) VALUES (?, ?)", playerName, amount)
            } else {
                // The row that was read only decides between insert and update; the old sum is
                // discarded.
                SQLConnection.getInstance().executeSync("UPDATE `donatetop_data` SET `sum`=? WHERE `player`=?", amount, playerName)
            }
        } }
    } catch (e: SQLException) {
        sender.sendMessage("${ChatColor.RED}Не удалось обновить данные: ${e.message}")
        return@Runnable
    }

    sender.sendMessage(ColorUtil.colorize(
        plugin.config.getString("messages.setmoney.success")!!
            .replace("%player%", playerName)
            .replace("%amount%", amount.toString())
    ))
    donateTopInstance.updateTop()
})
    }

    private fun handleSetHologram(sender: CommandSender, args: Array<String>) {
        // The console cannot use this because the hologram is placed at the sender's own current
        // location.
        if (sender !is Player) {
            sender.sendMessage("${ChatColor.RED}Команда доступна только игрокам.")
            return
        }
        val loc = sender.location
        donateTopInstance.setHologramLocation(loc)

        sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.sethologram.success")!!))
    }

    private fun handleSetLastDonate(sender: CommandSender, args: Array<String>) {
        if (args.size < 2) {
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.setlastdonate.usage")!!))
            return
        }

        // All words after the subcommand are joined with single spaces, e.g. setlastdonate Premium
        // Pack stores Premium Pack.
        val lastDonate = args.drop(1).joinToString(" ")

        Bukkit.getScheduler().runTaskAsynchronously(plugin, Runnable {
            // Deleting first leaves the table holding a single title, and the success reply is
            // sent from the async task after both statements.
            SQLConnection.getInstance().executeSync("DELETE FROM `last_donate`")
            SQLConnection.getInstance().executeSync("INSERT INTO `last_donate` (`title`) VALUES (?)", lastDonate)
            sender.sendMessage(ColorUtil.colorize(plugin.config.getString("messages.setlastdonate.success")!!))
        })
    }
    
    /**
     * The label is echoed so that the help lines match whichever alias the sender typed.
     */
    private fun sendHelp(sender: CommandSender, label: String) {
        sender.sendMessage("${ChatColor.GOLD}${plugin.name} v${plugin.description.version} by SampleDev")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " give [ник] [группа] [значение] " + ChatColor.GRAY + "- Дать донат игроку")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " addmoney [ник] [сумма] " + ChatColor.GRAY + "- Добавить игроку деньги")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " setmoney [ник] [сумма] " + ChatColor.GRAY + "- Установить игроку деньги")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " sethologram " + ChatColor.GRAY + "- Изменить локацию голограммы")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " setlastdonate [название] " + ChatColor.GRAY + "- Установить последний донат")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " update " + ChatColor.GRAY + "- Обновить топ")
        sender.sendMessage(ChatColor.GOLD.toString() + "/" + label + " reload " + ChatColor.GRAY + "- Перезагрузить конфигурацию")
    }
}

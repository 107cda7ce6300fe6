/*
 * Suggests tab completions for the plugin's command by argument position: subcommand names first,
 * then online player names or a text hint, then donate keys from the config or an amount hint.
 * Suggestions are not narrowed by what the sender has typed so far, and past the third argument
 * the returned list is empty.
 */
package net.ObdeRix.StrictDonate.commands

import net.ObdeRix.StrictDonate.Main
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter

class TabCompleteListener(private val plugin: Main) : TabCompleter {
    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String> {
        val completions = mutableListOf<String>()

        if (args.size == 1) {
            val subCommands = arrayOf("give", "addmoney", "setmoney", "sethologram", "setlastdonate", "update", "reload")
            completions.addAll(subCommands.toList())
            return completions
        }

        if (args.size == 2) {
            when (args[0].lowercase()) {
                "give", "setmoney" -> {
                    Bukkit.getOnlinePlayers().forEach { completions.add(it.name) }
                }
                "addmoney" -> {
                    Bukkit.getOnlinePlayers().forEach { completions.add(it.name) }
                }
                "setlastdonate" -> {
                    completions.add("[название]")
                }
            }
        }

        if (args.size == 3) {
            when (args[0].lowercase()) {
                "give" -> {
                    // Only the direct children of the section are offered, since getKeys(false)
                    // does not descend; if the section is missing, nothing is added.
                    plugin.config.getConfigurationSection("donate-settings.donates")?.getKeys(false)?.let { completions.addAll(it) }
                }
                "addmoney", "setmoney" -> {
                    completions.add("[сумма]")
                }
            }
        }

        return completions
    }
}

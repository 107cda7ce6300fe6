// Stand-in for Vault's Chat, and the chat provider of the stand-in server: a prefix per player,
// empty until the console's "prefix NAME TEXT" sets it.
package net.milkbowl.vault.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.OfflinePlayer;

public class Chat {
    private final Map<String, String> prefixes = new ConcurrentHashMap<>();

    public String getPlayerPrefix(String world, OfflinePlayer player) { return prefixes.getOrDefault(player.getName(), ""); }
    public void setPlayerPrefix(String world, OfflinePlayer player, String prefix) { prefixes.put(player.getName(), prefix); }
}

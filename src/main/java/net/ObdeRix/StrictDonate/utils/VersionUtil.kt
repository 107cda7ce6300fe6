/*
 * Warns players who hold the "*" permission when they join, if Main.instance reports an update, by
 * sending them a block of colored chat lines with both versions and a download link. The companion
 * fetches a JSON document over HTTPS and pulls single string values out of it by plain text
 * search. On any exception, getInfo prints a stack trace and returns an empty string.
 */
package net.ObdeRix.StrictDonate.utils

import net.ObdeRix.StrictDonate.Main
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class VersionUtil : Listener {
    @EventHandler
    fun checkVersion(event: PlayerJoinEvent) {
        val player = event.player
        // Both conditions must hold. The update flag and the version and link values are read from
        // Main.instance and are not computed here.
        if (player.hasPermission("*") && Main.instance.updateAvailable) {
            // A message holding only the reset code shows as a blank spacer line around the
            // notice.
            player.sendMessage("§r")
            player.sendMessage("§c§lSTRICTDONATE " + Main.instance.oldVersion + " §8| §c§lOUTDATED VERSION")
            player.sendMessage("§r")
            player.sendMessage("§fAvailable new version: §c§l" + Main.instance.newVersion + " §8§l| §fYour version: §c§l" + Main.instance.oldVersion)
            player.sendMessage("§fDownload latest version here: §c§l" + Main.instance.link)
            player.sendMessage("§r")
        }
    }

    companion object {
        fun getInfo(key: String): String {
            return try {
                val url = URL("https://updates.example/info/strictdonate")

                val con = url.openConnection() as HttpsURLConnection
                con.requestMethod = "GET"

                con.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36")

                con.connect()

                val response = StringBuilder()
                // Lines are appended with no separator, so the body becomes one line; the search
                // below does not depend on line breaks.
                con.inputStream.bufferedReader().use { br ->
                    var line: String?
                    while (br.readLine().also { line = it } != null) {
                        response.append(line)
                    }
                }
                // Reads the string value of "key" straight out of the JSON text
                val jsonString = response.toString()
                // The pattern "key":" is key.length + 4 characters, so for "version" the start
                // lands 11 past the match, on the value's first character. Spaces around the colon
                // prevent a match, and then the value is empty.
                val keyIndex: Int = jsonString.indexOf("\"${key}\":\"", 0)
                // A missing key gives an empty string without raising an exception.
                if (keyIndex < 0) return ""
                val startIndex: Int = keyIndex + key.length + 4
                // With no closing quote, indexOf gives -1, substring throws, and the catch returns
                // "". An escaped quote inside the value ends it early.
                val endIndex: Int = jsonString.indexOf("\"", startIndex)
                jsonString.substring(startIndex, endIndex)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * The custom getter makes a new request on every read. getInfo already catches every
         * Exception, so this fallback only runs for other Throwables, and a failed request
         * normally yields "".
         */
        val version: String
            get() = try {
                getInfo("version")
            } catch (e: Throwable) {
                e.printStackTrace()
                Main.instance.getPluginVersion()
            }

        /**
         * Like version, each call makes a fresh request, and failures give "".
         */
        fun getLink(): String {
            return try {
                getInfo("link")
            } catch (e: Throwable) {
                e.printStackTrace()
                ""
            }
        }
    }
}

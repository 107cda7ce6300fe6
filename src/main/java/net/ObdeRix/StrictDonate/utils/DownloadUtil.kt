/*
 * Copies the bytes found at a URL into a local file, 1024 bytes at a time, closing both streams
 * even when a read or write throws.
 */
package net.ObdeRix.StrictDonate.utils

import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

object DownloadUtil {
    @Throws(IOException::class)
    fun downloadFile(urlStr: String, dest: String) {
        val url = URL(urlStr)
        url.openStream().buffered().use { input ->
            FileOutputStream(dest).use { fout ->
                val data = ByteArray(1024)
                var count: Int
                // read returns -1 at end of stream; count may be below 1024, so only that many
                // bytes are written.
                while (input.read(data, 0, data.size).also { count = it } != -1) {
                    fout.write(data, 0, count)
                }
            }
        }
    }
}

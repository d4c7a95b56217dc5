/*
 * Builds a GET URL from the base URL, path, client type, language setting and encoded parameters,
 * then fetches it on a new thread and passes the body to a callback. fetch joins the response
 * lines with no separator. It calls the callback only on success and prints any exception instead.
 * The reader and connection are released in finally either way.
 */
package app.config

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import com.torbenor.helper.application.MDLApplication

class HttpFetcher {
    companion object {
        fun fetch(url: URL, callback: (String) -> Unit) {
            var reader: BufferedReader? = null
            var connection: HttpURLConnection? = null
            try {
                connection = url.openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
                // Connecting and reading each wait up to 5000 ms; a timeout lands in the catch, so
                // the callback never runs.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val inputStream: InputStream = connection.getInputStream()
                reader = BufferedReader(InputStreamReader(inputStream))
                val stringBuilder = StringBuilder()
                var line: String?
                while ((reader.readLine().also { line = it }) != null) {
                    stringBuilder.append(line)
                }
                callback(stringBuilder.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    reader?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                connection?.disconnect()
            }
        }
    }

    fun request(
        requestUrl: String,
        clientType: Int,
        params: Map<String, Any>,
        callback: (String) -> Unit
    ) {
        var query = ""
        // Each entry is appended as &key=value, both URL-encoded, in the map's iteration order.
        params.mapValues { query += "&${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value.toString(), "UTF-8")}" }
        val url = URL("${MDLApplication.getBaseUrl()}${requestUrl}?clientType=${clientType}&language=${AppConfig.instance.getLanguageType()}${query}")
        // The callback runs on this new thread, not on the caller's.
        Thread(Runnable { fetch(url, callback) }).start()
    }

}

/*
 * Reports this process as online to a presence endpoint and returns the online count from the
 * server. A random session id, made once when the object is first used, identifies repeated
 * heartbeats. Each call opens a fresh HTTPS POST, reads at most 1024 bytes of response and checks
 * the count, throwing on any failure.
 */
package com.cylano.ttx.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import kotlin.io.use
import org.json.JSONException
import org.json.JSONObject

object OnlinePresence {
    private val session = UUID.randomUUID().toString().replace("-", "")

    @Throws(IOException::class, JSONException::class)
    fun heartbeat(): Int {
        val conn = (URL("https://presence.example/heartbeat.php").openConnection() as HttpsURLConnection).apply {
            connectTimeout = 6_000
            readTimeout = 6_000
            requestMethod = "POST"
            // Redirects are not followed, so a 3xx response fails the HTTP_OK check.
            instanceFollowRedirects = false
            setRequestProperty("Content-Type", "application/json")
            setRequestProperty("Accept", "application/json")
            doOutput = true
        }
        return try {
            conn.outputStream.use { it.write(JSONObject().put("session", session).toString().toByteArray()) }
            // Any status other than 200 throws IllegalStateException.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) error("Check failed.")
            // Reads one byte past the limit so that an oversized body is rejected
            val body = conn.inputStream.use { input ->
                val out = ByteArray(1025)
                var size = 0
                while (size < out.size) {
                    val read = input.read(out, size, out.size - size)
                    if (read < 0) break
                    size += read
                }
                require(size <= 1024)
                String(out, 0, size)
            }
            // A count outside 1..10000 is rejected with IllegalArgumentException.
            JSONObject(body).getInt("online").also { require(it in 1..10_000) }
        } finally {
            conn.disconnect()
        }
    }
}

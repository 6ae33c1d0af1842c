/*
 * Parses the ui-languages.json asset on first use and returns that same object on later calls.
 */
package com.cylano.ttx.ui

import android.content.Context
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal object LanguageCatalog {
    private var cached: JSONObject? = null

    @Synchronized
    @Throws(IOException::class, JSONException::class)
    fun load(context: Context): JSONObject {
        return cached ?: context.assets.open("ui-languages.json").use { input ->
            val text = input.bufferedReader().use { it.readText() }
            // Cached only after a successful parse, so a thrown error leaves the cache empty and a
            // later call retries.
            JSONObject(text).also { cached = it }
        }
    }
}

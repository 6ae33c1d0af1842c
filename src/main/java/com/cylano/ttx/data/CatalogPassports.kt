/*
 * Reads the passport array from assets once, indexes records by itemId and builds one space-joined
 * search string per item from its aliases and manufacturer.
 */
package com.cylano.ttx.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

class CatalogPassports(context: Context) {
    private val data = context.assets.open("equipment-passports.json").bufferedReader().use { JSONArray(it.readText()) }
    val records = (0 until data.length()).map { data.getJSONObject(it) }.associateBy { it.getInt("itemId") }
    val searchTerms = records.mapValues { (_, passport) ->
        val aliases = passport.getJSONArray("aliases")
        (0 until aliases.length()).map { aliases.getString(it) } + passport.optString("manufacturer").takeIf { it != "null" }.orEmpty()
    }.mapValues { it.value.joinToString(" ") }

    fun forItem(id: Int): JSONObject? = records[id]
}

/*
 * Turns a LibraryState and favorite ids into a versioned JSON string, and parses such bytes back
 * into a LibraryBackup. Decoding checks each field as it reads it, and any failed require or
 * missing JSON key throws, so a backup is accepted whole or not at all.
 */
package com.cylano.ttx.data

import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object BackupCodec {
    /**
     * Checked against the raw byte count before any JSON parsing happens.
     */
    const val MAX_BYTES = 2_000_000

    fun encode(library: LibraryState, favorites: Set<Int>): String = JSONObject().put("format", "arsenal-personal").put("version", 1)
        .put("favorites", JSONArray(favorites.toList()))
        .put("best", library.quizBest)
        .put("collections", JSONArray().also { array -> library.collections.forEach { collection -> array.put(JSONObject().put("id", collection.id).put("title", collection.title).put("items", JSONArray(collection.itemIds.toList()))) } })
        .put("notes", JSONObject().also { notes -> library.notes.forEach { (id, note) -> notes.put(id.toString(), note) } }).toString()

    fun decode(bytes: ByteArray): LibraryBackup {
        require(bytes.size <= MAX_BYTES)
        val root = JSONObject(bytes.toString(Charsets.UTF_8))
        require(root.getString("format") == "arsenal-personal" && root.getInt("version") == 1)
        val array = root.getJSONArray("collections")
        require(array.length() <= 30)
        // distinctBy keeps the first collection for each id, so three entries where two share id
        // "a" leave two, and the size check below throws.
        val collections = buildList {
            repeat(array.length()) { index ->
                val item = array.getJSONObject(index)
                val id = item.getString("id")
                val title = item.getString("title")
                require(id.length in 1..100 && title.isNotBlank() && title.length <= 60)
                add(PersonalCollection(id, title, decodeIds(item.getJSONArray("items"))))
            }
        }.distinctBy(PersonalCollection::id)
        // Duplicate ids or case-insensitive duplicate titles reject the whole backup
        require(collections.size == array.length())
        require(collections.distinctBy { it.title.lowercase(Locale.ROOT) }.size == collections.size)
        val notes = root.getJSONObject("notes").let { noteJson ->
            require(noteJson.length() <= 5_000)
            // A non-numeric key makes toInt throw, which also rejects the backup.
            noteJson.keys().asSequence().associate { key -> val id = key.toInt(); require(id > 0 && noteJson.getString(key).length <= 3_000); id to noteJson.getString(key) }
        }
        val best = root.getInt("best")
        require(best in 0..100)
        return LibraryBackup(LibraryState(collections, notes, best), decodeIds(root.getJSONArray("favorites")))
    }

    /**
     * Duplicate ids collapse quietly here, so [3, 3, 5] becomes {3, 5}; only a non-positive id or
     * more than 10,000 entries throws.
     */
    private fun decodeIds(array: JSONArray): Set<Int> {
        require(array.length() <= 10_000)
        return buildSet {
            repeat(array.length()) { index ->
                val id = array.getInt(index)
                require(id > 0)
                add(id)
            }
        }
    }
}

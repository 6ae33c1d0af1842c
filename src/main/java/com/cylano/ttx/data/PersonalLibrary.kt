/*
 * Loads one JSON snapshot from the "library" key into a state flow when the object is built. Each
 * mutator then builds a new LibraryState copy and hands it to write, which serializes it, saves it
 * and publishes it. Readers only observe state.
 */
package com.cylano.ttx.data

import android.content.SharedPreferences
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * Private study collections plus per-item notes and the best quiz score, kept as JSON in
 * SharedPreferences on the device.
 */
class PersonalLibrary(private val prefs: SharedPreferences) {
    private val current = MutableStateFlow(read())
    val state: StateFlow<LibraryState> = current.asStateFlow()

    /**
     * A malformed document or a missing id, title or items field drops everything back to
     * LibraryState().
     */
    private fun read(): LibraryState = runCatching {
        val root = JSONObject(prefs.getString("library", "{}") ?: "{}")
        val boards = root.optJSONArray("collections") ?: JSONArray()
        val boardList = (0 until boards.length()).map { i ->
            val b = boards.getJSONObject(i)
            val items = b.getJSONArray("items")
            PersonalCollection(b.getString("id"), b.getString("title"),
                (0 until items.length()).map { items.getInt(it) }.toSet())
        }
        val noteJson = root.optJSONObject("notes") ?: JSONObject()
        // Note keys that aren't integers, such as "abc", are skipped instead of failing the read.
        val notes = noteJson.keys().asSequence().mapNotNull { k -> k.toIntOrNull()?.let { it to noteJson.getString(k) } }.toMap()
        // A stored best of 150 becomes 100, and a missing best reads as 0.
        LibraryState(boardList, notes, root.optInt("best").coerceIn(0, 100))
    }.getOrDefault(LibraryState())

    private fun write(next: LibraryState) {
        val root = JSONObject().put("best", next.quizBest)
        val boards = JSONArray()
        next.collections.forEach { c ->
            boards.put(JSONObject().put("id", c.id).put("title", c.title)
                .put("items", JSONArray(c.itemIds.toList())))
        }
        root.put("collections", boards)
        val notes = JSONObject()
        next.notes.forEach { (id, text) -> notes.put(id.toString(), text) }
        root.put("notes", notes)
        // apply saves in the background, and the flow updates right after, so observers see the
        // change immediately.
        prefs.edit().putString("library", root.toString()).apply()
        current.value = next
    }

    /** Full-snapshot restore. */
    fun restore(state: LibraryState) = write(state)

    fun create(title: String): Boolean {
        // "  Verbs  " is stored as "Verbs", since trimming and the 60-char cap happen before
        // validation.
        val clean = title.trim().take(60)
        // A blank title or a 31st collection returns false without writing.
        if (clean.isEmpty() || current.value.collections.size >= 30) return false
        if (current.value.collections.any { it.title.equals(clean, ignoreCase = true) }) {
            // Duplicate titles (case-insensitive) are rejected.
            return false
        }
        // The new collection gets a random UUID id and is appended, so list order follows
        // creation.
        write(current.value.copy(collections = current.value.collections +
            PersonalCollection(UUID.randomUUID().toString(), clean, emptySet())))
        return true
    }

    fun remove(id: String) = write(current.value.copy(
        collections = current.value.collections.filterNot { it.id == id }))

    fun toggle(collectionId: String, itemId: Int) {
        // Non-positive ids are ignored.
        if (itemId <= 0) return
        write(current.value.copy(collections = current.value.collections.map {
            // Adds the id if it is absent and removes it if present; an unknown collectionId still
            // rewrites storage.
            if (it.id == collectionId) it.copy(itemIds = if (itemId in it.itemIds) it.itemIds - itemId
                else it.itemIds + itemId) else it
        }))
    }

    fun note(id: Int, text: String) {
        val next = current.value.notes.toMutableMap()
        // Blank text deletes the note; other text is cut to 3000 chars.
        if (text.isBlank()) next.remove(id) else next[id] = text.take(3000)
        write(current.value.copy(notes = next))
    }

    fun recordQuiz(scorePercent: Int) {
        // With a best of 70, a score of 120 is clamped to 100 and becomes the new best, while a
        // score of 50 leaves 70.
        write(current.value.copy(quizBest = maxOf(current.value.quizBest, scorePercent.coerceIn(0, 100))))
    }
}

/*
 * Keeps study progress in SharedPreferences: the chosen language, a most-recent-first list of
 * viewed ids, and a streak and due epoch day per id. Writes to recents and answers increment
 * revision so observers re-read, while language changes publish through the language flow. daily
 * picks one item from the epoch day.
 */
package com.cylano.ttx.data

import android.content.SharedPreferences
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class StudyStore(private val prefs: SharedPreferences) {
    private val updates = MutableStateFlow(0)
    val revision: StateFlow<Int> = updates.asStateFlow()
    val language = MutableStateFlow(prefs.getString("language", "uk") ?: "uk")
    /**
     * Codes not in languages throw before anything is written.
     */
    fun language(code: String) { require(code in languages); prefs.edit().putString("language", code).apply(); language.value = code }

    fun recent(): List<Int> =
        prefs.getString("recent", "")?.split(',')?.mapNotNull { it.toIntOrNull() }?.filter { it > 0 }?.distinct()?.take(30) ?: emptyList()

    fun viewed(id: Int) {
        if (id <= 0) return
        // Moves id to the front: with recent 5,3,9, viewed(3) stores 3,5,9.
        prefs.edit().putString("recent", (listOf(id) + recent().filterNot { it == id }).take(30).joinToString(",")).apply()
        updates.value++
    }

    fun clearRecent() { prefs.edit().remove("recent").apply(); updates.value++ }
    fun due(id: Int): Long = prefs.getLong("due_$id", 0)

    // Spaced repetition: each known answer moves one step up the interval ladder (in days), a miss resets it.
    fun answer(id: Int, known: Boolean, day: Long = LocalDate.now().toEpochDay()) {
        // For example, streak 2 answered known becomes level 3 and is due in 7 days; the level
        // caps at 6.
        val level = if (known) (prefs.getInt("streak_$id", 0) + 1).coerceAtMost(6) else 0
        val days = if (known) listOf(0, 1, 3, 7, 14, 30, 60)[level] else 0
        prefs.edit().putInt("streak_$id", level).putLong("due_$id", day + days).apply(); updates.value++
    }

    /**
     * daily returns null on an empty list, and floorMod keeps the index in range even for negative
     * days.
     */
    companion object {
        val languages = listOf("uk", "en", "pl", "cs", "de", "ro", "hu", "sk", "tr", "fr")

        // Picks one item per day, cycling through the items ordered by id.
        fun daily(items: List<ArsenalItemFull>, day: Long = LocalDate.now().toEpochDay()): ArsenalItemFull? =
            items.sortedBy { it.item.id }.let { if (it.isEmpty()) null else it[Math.floorMod(day, it.size.toLong()).toInt()] }
    }
}

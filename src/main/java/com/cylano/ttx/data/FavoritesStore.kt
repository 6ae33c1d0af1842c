/*
 * Keeps favourite item ids in SharedPreferences as strings and publishes them as a StateFlow; both
 * writers save first, then update the flow.
 */
package com.cylano.ttx.data

import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Stores favourite item ids as positive integers. */
class FavoritesStore(private val preferences: SharedPreferences) {
    /**
     * Stored values that are not numbers or are not positive are dropped on load.
     */
    private val current = MutableStateFlow(preferences.getStringSet("item_ids", emptySet()).orEmpty().mapNotNull(String::toIntOrNull).filter { it > 0 }.toSet())
    val ids: StateFlow<Set<Int>> = current.asStateFlow()

    @Synchronized
    fun replace(ids: Set<Int>) {
        // Throws on zero or negative ids, while toggle ignores them.
        require(ids.all { it > 0 })
        preferences.edit().putStringSet("item_ids", ids.map(Int::toString).toSet()).apply()
        current.value = ids
    }

    @Synchronized
    fun toggle(id: Int) {
        if (id <= 0) return
        // With {3, 5}, toggling 5 gives {3} and toggling 7 gives {3, 5, 7}.
        val next = if (id in current.value) current.value - id else current.value + id
        preferences.edit().putStringSet("item_ids", next.map(Int::toString).toSet()).apply()
        current.value = next
    }
}

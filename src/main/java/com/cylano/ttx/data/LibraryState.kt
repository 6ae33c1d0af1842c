/*
 * Holds collections, notes keyed by integer id, and the best quiz score.
 */
package com.cylano.ttx.data

data class LibraryState(
    val collections: List<PersonalCollection> = emptyList(),
    val notes: Map<Int, String> = emptyMap(),
    val quizBest: Int = 0,
)

/*
 * Immutable record that pairs a named reference with its length, height, source and note.
 */
package com.cylano.ttx.ui

internal data class ScaleReference(
    val name: String,
    val length: Float,
    val height: Float,
    val source: String,
    val note: String
)

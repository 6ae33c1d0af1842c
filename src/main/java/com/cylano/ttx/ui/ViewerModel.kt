/*
 * Holds seven read-only strings, and being a data class gives it equals, hashCode and copy.
 */
package com.cylano.ttx.ui

data class ViewerModel(
    val id: String,
    val tab: String,
    val name: String,
    val kind: String,
    val description: String,
    val assetPath: String,
    val sourceUrl: String
)

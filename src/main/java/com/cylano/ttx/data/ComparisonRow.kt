/*
 * One labelled comparison row, with normalized and original values for each side.
 */
package com.cylano.ttx.data

data class ComparisonRow(
    val label: String,
    val left: String?,
    val right: String?,
    val originalLeft: String? = left,
    val originalRight: String? = right
) {
    /**
     * Case- and whitespace-insensitive; one missing side differs, both missing do not.
     */
    val differs: Boolean get() = left?.let(::normalizedLabel) != right?.let(::normalizedLabel)
}

/*
 * Holds one glossary entry as a title paired with its explanation.
 */
package com.cylano.ttx.data

data class GlossaryTerm(
    val title: String,
    val explanation: String
)

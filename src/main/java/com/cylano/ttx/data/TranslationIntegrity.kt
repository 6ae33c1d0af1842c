/*
 * Accepts a non-blank translation only when its numbers match the original's in order, with commas
 * read as decimal points.
 */
package com.cylano.ttx.data

object TranslationIntegrity {
    fun numbers(text: String): List<String> = Regex("""[0-9]+(?:[.,][0-9]+)?""").findAll(text).map { it.value.replace(',', '.') }.toList()
    fun valid(original: String, translated: String): Boolean = translated.isNotBlank() && numbers(original) == numbers(translated)
}

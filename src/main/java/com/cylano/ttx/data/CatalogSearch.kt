/*
 * Ranks catalog items against a free-text query by splitting both into lowercase words and scoring
 * each query word against weighted field word lists: name 100, alias plus extra terms 85, subtype
 * 65, country and category 50, description 30. Each query word takes its single best score, and
 * one unmatched word rejects the item. A letter-only word of five or more letters that finds
 * nothing may still match a name or alias word one edit away, which flags the match as
 * approximate. search keeps the items that match, exact ones first, then by descending total.
 */
package com.cylano.ttx.data

object CatalogSearch {
    data class Match(val score: Int, val approximate: Boolean)

    private val aliases = mapOf(
        "F-16 Fighting Falcon" to "ф16 фалкон f16",
        "МіГ-29МУ1" to "mig29 mig29mu1 міг29",
        "Су-35С" to "su35s su35 су35",
        "Dassault Mirage 2000-5F" to "міраж mirage дассо",
        "FPV-дрон 10\" Оптоволокно" to "фпв fpv оптоволоконний",
        "Лелека-100" to "leleka100",
        "Bayraktar TB2" to "байрактар тб2",
        "НРК «Лють»" to "liut lyut",
        "Milrem THeMIS" to "мілрем теміс",
        "MAGURA V5" to "магура в5",
        "Т-84 «Оплот»" to "t84 oplot",
        "Leopard 2A6" to "леопард 2а6",
        "IRIS-T SLM" to "іріс т iris t",
        "FGM-148 Javelin" to "джавелін джавелин fgm148",
    )

    /**
     * Splits letter-digit boundaries and every run of other characters, so "ab12c" and "AB-12-C"
     * both yield "ab", "12", "c".
     */
    private fun words(value: String) =
        value.lowercase()
            .replace(Regex("([\\p{L}])([0-9])"), "$1 $2")
            .replace(Regex("([0-9])([\\p{L}])"), "$1 $2")
            .split(Regex("[^\\p{L}0-9]+"))
            .filter { it.isNotEmpty() }

    fun match(item: ArsenalItemFull, query: String, extraTerms: String = ""): Match? {
        // A blank query matches with zero score, in line with search returning every item
        // unfiltered.
        if (query.isBlank()) return Match(0, false)
        val queryWords = words(query)
        // A query made only of separators, or longer than 16 words or 120 characters, rejects
        // every item.
        if (queryWords.isEmpty() || queryWords.size > 16 || query.length > 120) return null
        val fields = listOf(
            words(item.item.name) to 100,
            words(aliases[item.item.name].orEmpty() + " " + extraTerms) to 85,
            words(item.item.subType) to 65,
            words(item.country.nameUk + " " + item.category.nameUk) to 50,
            words(item.item.description) to 30,
        )
        var total = 0
        var approximate = false
        queryWords.forEach { term ->
            var best = 0
            var typo = false
            fields.forEach { (fieldWords, base) ->
                fieldWords.forEach { word ->
                    val score = when {
                        word == term -> base
                        // Prefixes count only for letter-only terms of two or more letters, e.g.
                        // "abc" against name word "abcdef" scores 95.
                        term.length >= 2 && term.all(Char::isLetter) && word.startsWith(term) -> base - 5
                        else -> 0
                    }
                    if (score > best) best = score
                }
            }
            // Fall back to single-typo matches against name and alias words only.
            if (best == 0 && term.length >= 5 && term.all(Char::isLetter)) {
                // Only name and alias fields are tried, so a typo scores 75 in the name or 60 in
                // the alias.
                fields.take(2).forEach { (fieldWords, base) ->
                    if (fieldWords.any { it.all(Char::isLetter) && oneEditApart(term, it) }) {
                        val score = base - 25
                        if (score > best) {
                            best = score
                            typo = true
                        }
                    }
                }
            }
            if (best == 0) return null
            total += best
            approximate = approximate || typo
        }
        return Match(total, approximate)
    }

    fun search(
        items: List<ArsenalItemFull>,
        query: String,
        extraTerms: Map<Int, String> = emptyMap(),
    ): List<ArsenalItemFull> =
        if (query.isBlank()) items else items.mapNotNull {
            match(it, query, extraTerms[it.item.id].orEmpty())?.let { result ->
                Triple(it, result.score, result.approximate)
            }
        }
            .sortedWith(compareBy<Triple<ArsenalItemFull, Int, Boolean>> { it.third }.thenByDescending { it.second })
            .map { it.first }

    // True when the strings differ by one substitution, insertion, deletion or adjacent swap.
    private fun oneEditApart(a: String, b: String): Boolean {
        if (kotlin.math.abs(a.length - b.length) > 1) return false
        if (a.length == b.length) {
            val diff = a.indices.filter { a[it] != b[it] }
            // Two differing positions count only if adjacent and swapped, e.g. "abcd" vs "abdc".
            return diff.size <= 1 || (diff.size == 2 && diff[1] == diff[0] + 1 && a[diff[0]] == b[diff[1]] && a[diff[1]] == b[diff[0]])
        }
        val (short, long) = if (a.length < b.length) a to b else b to a
        var i = 0
        // After the shared prefix, the longer string's rest past one extra char must equal the
        // shorter's rest: "abd" vs "abcd" stops at 2, then "d" equals "d".
        while (i < short.length && short[i] == long[i]) i++
        return short.substring(i) == long.substring(i + 1)
    }
}

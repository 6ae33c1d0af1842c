/*
 * Builds side-by-side spec comparisons. selectComparisonPair picks a left item and a same-category
 * right item. comparisonRows merges both spec lists by normalized label and converts values to
 * base units, keeping the joined originals. featuredSpecifications picks up to three filled specs.
 */
package com.cylano.ttx.data

/**
 * Trims, collapses whitespace runs and lowercases, so "Max  Speed " and "max speed" share a key.
 */
internal fun normalizedLabel(value: String): String =
    value.trim().replace("\\s+".toRegex(), " ").lowercase()

// Converts a value with a length, mass or speed unit to its base unit (m, kg, km/h).
fun normalizedMeasurement(text: String): String {
    val match = Regex(
        """^([0-9]+(?:[.,][0-9]+)?)\s*(мм|см|м|км|mm|cm|m|km|г|кг|т|g|kg|t|км/год|km/h)$"""
    ).matchEntire(text.trim()) ?: return text.trim()
    val factors = mapOf(
        "мм" to ("m" to "0.001"), "mm" to ("m" to "0.001"),
        "см" to ("m" to "0.01"), "cm" to ("m" to "0.01"),
        "м" to ("m" to "1"), "m" to ("m" to "1"),
        "км" to ("m" to "1000"), "km" to ("m" to "1000"),
        "г" to ("kg" to "0.001"), "g" to ("kg" to "0.001"),
        "кг" to ("kg" to "1"), "kg" to ("kg" to "1"),
        "т" to ("kg" to "1000"), "t" to ("kg" to "1000"),
        "км/год" to ("km/h" to "1"), "km/h" to ("km/h" to "1")
    )
    val (unit, factor) = factors.getValue(match.groupValues[2])
    // Comma decimals work: "1,5 км" gives 1.5 × 1000, shown as "1500 m" since toPlainString avoids
    // exponent form.
    val value = match.groupValues[1].replace(',', '.').toBigDecimal().multiply(factor.toBigDecimal())
    return "${value.stripTrailingZeros().toPlainString()} $unit"
}

fun selectComparisonPair(items: List<ArsenalItemFull>, leftId: Int?, rightId: Int?): ComparisonPair {
    // A null or unknown leftId falls back to the first item; an empty list gives two nulls.
    val left = items.firstOrNull { it.item.id == leftId } ?: items.firstOrNull() ?: return ComparisonPair(null, null)
    // The right item must share the left's category and not be the left item itself.
    val candidates = items.filter { it.item.categoryId == left.item.categoryId && it.item.id != left.item.id }
    return ComparisonPair(left, candidates.firstOrNull { it.item.id == rightId } ?: candidates.firstOrNull())
}

private fun groupedByLabel(list: List<ItemSpecEntity>) =
    list.filter { it.keyName.isNotBlank() }.groupBy { normalizedLabel(it.keyName) }

fun comparisonRows(left: List<ItemSpecEntity>, right: List<ItemSpecEntity>): List<ComparisonRow> {
    val leftGroups = groupedByLabel(left)
    val rightGroups = groupedByLabel(right)
    // Left labels keep their order, then right-only labels, each once.
    return (leftGroups.keys + rightGroups.keys).distinct().map { key ->
        val originalLeft = joinedValues(leftGroups[key])
        val originalRight = joinedValues(rightGroups[key])
        // The label comes from the first matching spec, left side first; joined multi-values pass
        // through unnormalized.
        ComparisonRow(
            (leftGroups[key]?.first() ?: rightGroups.getValue(key).first()).keyName.trim(),
            originalLeft?.let(::normalizedMeasurement),
            originalRight?.let(::normalizedMeasurement),
            originalLeft,
            originalRight
        )
    }
}

/**
 * Blank and repeated values are dropped; nothing left gives null.
 */
private fun joinedValues(list: List<ItemSpecEntity>?): String? =
    list?.map { it.valueText.trim() }?.filter { it.isNotEmpty() }?.distinct()?.joinToString("; ")?.ifEmpty { null }

/**
 * The sort is stable, so highlighted specs come first and input order otherwise holds.
 */
fun featuredSpecifications(specs: List<ItemSpecEntity>): List<ItemSpecEntity> =
    specs.filter { it.keyName.isNotBlank() && it.valueText.isNotBlank() }
        .sortedByDescending { it.isHighlight }
        .take(3)

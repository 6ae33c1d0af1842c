/*
 * Extracts one number per item for four filterable fields, indexed as in fields, and tests it
 * against optional bounds. value finds the first spec whose name fits the field and parses its
 * text, and matches applies the range to that number.
 */
package com.cylano.ttx.data

object NumericCatalog {
    val fields = listOf("Рік", "Маса, т", "Швидкість, км/год", "Екіпаж")

    fun value(item: ArsenalItemFull, field: Int): Double? = if (field == 0)
        /**
         * The year string must start with four digits, optionally followed by a slash part, so
         * "1985 / 1990" yields 1985.
         */
        Regex("""^\d{4}(?:\s*/.*)?$""").matchEntire(item.item.yearAdopted)?.value?.take(4)?.toDoubleOrNull()
    else item.specs.firstOrNull {
        when (field) {
            1 -> it.keyName.lowercase() in listOf("маса", "бойова маса", "маса машини")
            2 -> it.keyName.contains("швидкість", true)
            3 -> it.keyName.equals("екіпаж", true)
            else -> false
        }
    }?.let {
        val pattern = when (field) {
            1 -> """([0-9]+(?:[.,][0-9]+)?)\s*(т|кг)"""
            // A trailing parenthetical is allowed, so "70 км/год (шосе)" parses as 70.
            2 -> """([0-9]+(?:[.,][0-9]+)?)\s*км/год(?:\s*\([^)]*\))?"""
            else -> """([0-9]+)\s*(?:особи|осіб|людини)?"""
        }
        Regex(pattern).matchEntire(it.valueText.trim())?.let { m ->
            val raw = m.groupValues[1].replace(',', '.').toDoubleOrNull() ?: return@let null
            // Mass given in kilograms is converted to tonnes
            if (field == 1 && m.groupValues[2] == "кг") raw / 1000 else raw
        }
    }

    /**
     * With no bounds everything passes; otherwise an item whose value cannot be parsed fails.
     */
    fun matches(item: ArsenalItemFull, field: Int, min: Double?, max: Double?) =
        min == null && max == null || value(item, field)?.let { (min == null || it >= min) && (max == null || it <= max) } == true
}

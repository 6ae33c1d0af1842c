package com.cylano.ttx.data

import kotlin.random.Random

/**
 * Answer options for a flashcard: the card's own "country · category" pair among up to three
 * other distinct pairs from the catalog. The card id seeds the pick and the order, so a card shows
 * the same options each time.
 */
object StudyChoices {
    data class Choice(val key: Pair<String, String>, val country: String, val category: String)

    fun key(card: ArsenalItemFull): Pair<String, String> = card.country.nameUk to card.category.nameUk

    fun options(card: ArsenalItemFull, items: List<ArsenalItemFull>): List<Choice> {
        val random = Random(card.item.id)
        val right = key(card)
        val others = items.map(::key).distinct().filter { it != right }
            .sortedWith(compareBy({ it.first }, { it.second })).shuffled(random).take(3)
        return (others + right).shuffled(random).map { Choice(it, it.first, it.second) }
    }
}

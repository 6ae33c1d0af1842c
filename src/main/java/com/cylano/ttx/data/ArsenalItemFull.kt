/*
 * Room result type that embeds the item's columns and loads its country, category and specs by
 * matching countryCode, categoryId and id.
 */
package com.cylano.ttx.data

import androidx.room.Embedded
import androidx.room.Relation

data class ArsenalItemFull(
    @Embedded val item: ArsenalItemEntity,
    @Relation(parentColumn = "countryCode", entityColumn = "code")
    val country: CountryEntity,
    @Relation(parentColumn = "categoryId", entityColumn = "id")
    val category: CategoryEntity,
    @Relation(parentColumn = "id", entityColumn = "itemId")
    val specs: List<ItemSpecEntity>
)

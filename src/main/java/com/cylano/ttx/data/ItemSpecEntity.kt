/*
 * Room table row holding one key/value spec line, linked to an item through itemId.
 */
package com.cylano.ttx.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The itemId index speeds queries that filter specs by item, and leaving id at 0 lets Room
 * generate the key.
 */
@Entity(tableName = "item_specs", indices = [Index("itemId")])
data class ItemSpecEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val itemId: Int,
    val keyName: String,
    val valueText: String,
    val progressRatio: Float = 0.75f,
    val isHighlight: Boolean = false
)

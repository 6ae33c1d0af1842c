/*
 * Holds one row per catalog item. The id of 0 stays unassigned until insert, and the countryCode
 * and categoryId columns are indexed for the DAO's filters and joins.
 */
package com.cylano.ttx.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "arsenal_items",
    indices = [Index("countryCode"), Index("categoryId")]
)
data class ArsenalItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    val subType: String,
    val countryCode: String,
    val categoryId: String,
    val yearAdopted: String,
    val description: String,
    val silhouetteType: String
)

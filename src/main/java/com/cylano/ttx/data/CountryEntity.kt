package com.cylano.ttx.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Data class, so equality compares code, nameUk and flagEmoji.
 */
@Entity(tableName = "countries")
data class CountryEntity(
    @PrimaryKey val code: String,
    val nameUk: String,
    val flagEmoji: String,
) {
    // Sort key of the DAO's country order; kept out of the constructor, so equality stays as above.
    var rank: Int = 0
}

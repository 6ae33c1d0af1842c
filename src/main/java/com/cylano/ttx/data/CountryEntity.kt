package com.cylano.ttx.data

/**
 * Data class, so equality compares code, nameUk and flagEmoji.
 */
data class CountryEntity(
    val code: String,
    val nameUk: String,
    val flagEmoji: String,
)

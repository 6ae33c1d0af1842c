package com.cylano.ttx.data

/**
 * Data class equality needs both id and nameUk to match.
 */
data class CategoryEntity(val id: String, val nameUk: String)

package com.cylano.ttx.data

/**
 * id defaults to 0 and progressRatio to 0.75; neither is range-checked here.
 */
data class ItemSpecEntity(
    val id: Int = 0,
    val itemId: Int,
    val keyName: String,
    val valueText: String,
    val progressRatio: Float = 0.75f,
    val isHighlight: Boolean = false
)

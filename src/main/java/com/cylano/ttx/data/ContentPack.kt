/*
 * Carries a content pack's id, version, title, items and payload string.
 */
package com.cylano.ttx.data

data class ContentPack(
    val id: String, val version: Int, val title: String, val items: List<PackItem>, val payload: String
)

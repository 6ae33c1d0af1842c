/*
 * Pairs an item's full record with its source strings and checkedOn text.
 */
package com.cylano.ttx.data

data class PackItem(val full: ArsenalItemFull, val sources: List<String>, val checkedOn: String)

/*
 * Named collection whose item ids form a set, so duplicates collapse.
 */
package com.cylano.ttx.data

data class PersonalCollection(val id: String, val title: String, val itemIds: Set<Int>)

/*
 * Room table row holding a category's string key and Ukrainian name.
 */
package com.cylano.ttx.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class CategoryEntity(@PrimaryKey val id: String, val nameUk: String)

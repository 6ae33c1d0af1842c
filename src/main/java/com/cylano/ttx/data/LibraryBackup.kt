/*
 * Pairs a LibraryState with a Set<Int> of favorites, so duplicate favorites cannot occur.
 */
package com.cylano.ttx.data

data class LibraryBackup(
    val library: LibraryState,
    val favorites: Set<Int>
)

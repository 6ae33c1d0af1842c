package com.cylano.ttx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cylano.ttx.data.ArsenalItemFull
import com.cylano.ttx.data.PhotoLibrary

/** Content of one row in the favorites list; every entry there is shown as a favorite. */
internal fun favoritesItemContent(
    items: List<ArsenalItemFull>,
    photos: PhotoLibrary,
    onOpen: (ArsenalItemFull) -> Unit,
    onFavorite: (ArsenalItemFull) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val entry = items[index]
    CompactEquipmentRow(
        entry,
        photos,
        true,
        { onOpen(entry) },
        { onFavorite(entry) },
    )
}

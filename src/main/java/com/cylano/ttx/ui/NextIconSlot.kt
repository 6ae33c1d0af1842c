package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object NextIconSlot {
    /**
     * Pairs with backIcon in BackIconSlot. Keep both labelled so paging stays accessible.
     */
    val nextIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ChevronRight,
            contentDescription = tr("Далі")
        )
    }
}

package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SearchFieldClearSlot {
    /**
     * It uses the same icon and label as ClearSearchIconSlot, so change both together to keep them
     * consistent.
     */
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = tr("Очистити пошук")
        )
    }
}

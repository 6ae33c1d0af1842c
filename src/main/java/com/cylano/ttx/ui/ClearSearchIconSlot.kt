/*
 * Holds one shared composable lambda that draws a close icon labelled through tr;
 * SearchFieldClearSlot builds an identical one.
 */
package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ClearSearchIconSlot {
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = tr("Очистити пошук")
        )
    }
}

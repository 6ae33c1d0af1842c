/*
 * Holds one shared composable lambda that draws a left-chevron icon, labelled through tr, for use
 * as an icon slot.
 */
package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object BackIconSlot {
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.ChevronLeft,
            contentDescription = tr("Назад")
        )
    }
}

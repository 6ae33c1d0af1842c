package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.cylano.ttx.ui.theme.hudCyanGlow

/**
 * The null contentDescription makes this icon decorative. The cyan tint is its only difference
 * from SearchFieldSlots.
 */
internal object CyanSearchIconSlot {
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            tint = hudCyanGlow
        )
    }
}

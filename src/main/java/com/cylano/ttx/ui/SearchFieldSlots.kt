/*
 * Groups a decorative search icon and a styled text label as stored composable lambdas. Each
 * instance is created once per object and then reused.
 */
package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudTextSecondary

internal object SearchFieldSlots {
    /**
     * It is untinted, so it takes the surrounding content color. CyanSearchIconSlot is the cyan
     * variant.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Font family, size and color are set here instead of inherited, so the label looks the same
     * wherever the slot is placed.
     */
    val searchLabel: @Composable () -> Unit = {
        Text(
            text       = "Пошук у каталозі",
            fontFamily = FontFamily.Default,
            fontSize   = 12.sp,
            color      = hudTextSecondary,
        )
    }
}

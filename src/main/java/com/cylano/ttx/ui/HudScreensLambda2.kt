package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object HudScreensLambda2 {
    /**
     * It is untinted, so it takes the surrounding content color. HudScreensLambda10 is the cyan
     * variant.
     */
    val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }
}

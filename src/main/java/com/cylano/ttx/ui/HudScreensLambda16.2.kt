package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kept as a top-level value, so every caller shares one lambda instance.
 */
internal val HudScreensLambda16: @Composable RowScope.() -> Unit = {
    Text(tr("Опис →"))
}

package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver means this can only be passed where a Row-scoped slot is expected.
 */
internal val HudScreensLambda15: @Composable RowScope.() -> Unit = {
    Text(tr("Поміняти моделі місцями"))
}

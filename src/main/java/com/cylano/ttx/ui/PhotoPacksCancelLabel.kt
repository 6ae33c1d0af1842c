/*
 * Defines a reusable label showing the Ukrainian word for Cancel.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver type matches the content slot of Material3 buttons.
 */
internal val photoPacksCancelLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Скасувати"))
}

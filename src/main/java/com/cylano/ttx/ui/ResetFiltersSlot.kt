/*
 * Provides a RowScope lambda, matching a Material button's content slot, that shows the
 * reset-search-and-filters label.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ResetFiltersSlot {
    val resetButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = tr("Скинути пошук і фільтри")
        )
    }
}

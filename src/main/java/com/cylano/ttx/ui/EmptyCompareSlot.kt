/*
 * Provides the placeholder row that a comparison list shows when it has nothing to compare.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.cylano.ttx.ui.theme.hudTextPrimary

internal object EmptyCompareSlot {
    /**
     * The LazyItemScope receiver lets this be passed straight to a lazy list item; hudTextPrimary
     * fixes its color.
     */
    val emptyCompareItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = tr("У базі ще немає техніки для порівняння."),
            color = hudTextPrimary
        )
    }
}

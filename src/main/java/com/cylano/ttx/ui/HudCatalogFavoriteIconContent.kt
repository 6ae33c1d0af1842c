/*
 * Draws a star icon whose tint and accessibility label show whether an item is saved.
 */
package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.cylano.ttx.ui.theme.hudTextSecondary
import com.cylano.ttx.ui.theme.hudYellow

internal class HudCatalogFavoriteIconContent(
    private val saved: Boolean,
) {
    @Composable
    operator fun invoke() {
        // Saved items get the yellow tint and a remove label, while unsaved ones get the secondary
        // text color and an add label.
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = if (saved) "Вилучити з обраного" else "Додати до обраного",
            tint = if (saved) hudYellow else hudTextSecondary,
        )
    }
}

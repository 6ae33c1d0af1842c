package com.cylano.ttx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.cylano.ttx.ui.theme.hudTextSecondary

internal class HudCatalogFavoriteIconContent(
    private val saved: Boolean,
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = if (saved) "Вилучити з обраного" else "Додати до обраного",
            tint = if (saved) Color(0xffffd166) else hudTextSecondary,
        )
    }
}

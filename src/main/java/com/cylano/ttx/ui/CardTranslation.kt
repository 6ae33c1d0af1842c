package com.cylano.ttx.ui

import androidx.compose.runtime.Composable

/**
 * Per-card translation UI provider.
 *
 * @param text Translates a transcript string for display.
 * @param controls Renders this card's translation controls.
 */
class CardTranslation(
    val text: (String) -> String,
    val controls: @Composable () -> Unit,
)

package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object PlaceholderAndDescriptionSlots {
    /**
     * The example queries mix a Latin model code with a Cyrillic name.
     */
    val searchPlaceholder: @Composable () -> Unit = {
        Text(
            text = tr("Наприклад: F16 або Леопард")
        )
    }

    /**
     * Kept in the object, so every caller shares one lambda instance.
     */
    val descriptionLabel: @Composable RowScope.() -> Unit = {
        Text(tr("Опис →"))
    }
}

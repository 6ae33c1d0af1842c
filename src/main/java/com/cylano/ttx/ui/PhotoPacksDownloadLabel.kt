/*
 * Defines a reusable label whose Ukrainian text means Download photos.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Stored as a lambda value, so every caller shares the same label.
 */
internal val photoPacksDownloadLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Завантажити фото"))
}

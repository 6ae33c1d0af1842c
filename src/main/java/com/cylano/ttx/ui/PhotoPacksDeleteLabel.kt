/*
 * Defines a reusable label whose Ukrainian text means Delete downloaded photos.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The text passes through tr before Text renders it.
 */
internal val photoPacksDeleteLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Видалити завантажені фото"))
}

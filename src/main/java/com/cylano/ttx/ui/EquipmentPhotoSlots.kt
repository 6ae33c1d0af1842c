package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** Close TextButton label. */
internal val equipmentPhotoCloseLabel: @Composable RowScope.() -> Unit = {
    Text(tr("Закрити"))
}

/** Load photo FlatOutlinedButton label. */
internal val equipmentPhotoLoadLabel: @Composable RowScope.() -> Unit =
    { Text(tr("Завантажити фото"), fontSize = 12.sp) }

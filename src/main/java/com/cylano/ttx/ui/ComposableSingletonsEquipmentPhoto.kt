package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/** Close TextButton label. */
internal val lambda1: @Composable RowScope.() -> Unit = {
    Text(tr("Закрити"))
}

/** Load photo FlatOutlinedButton label. */
internal val lambda2: @Composable RowScope.() -> Unit =
    { Text(tr("Завантажити фото"), fontSize = 12.sp) }

package com.cylano.ttx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudTextSecondary

/** Clear-search icon. */
internal val catalogClearSearchIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Close, tr("Очистити пошук")) }

/** Reset icon, 14 dp. */
internal val catalogResetIconSmall: @Composable () -> Unit =
    { Icon(Icons.Default.Close, tr("Скинути"), Modifier.size(14.dp)) }

/** Reset icon, 16 dp. */
internal val catalogResetIcon: @Composable () -> Unit =
    { Icon(Icons.Default.Close, tr("Скинути"), Modifier.size(16.dp)) }

/** Empty-result text inside a FlatCard. */
internal val catalogNothingFoundText: @Composable ColumnScope.() -> Unit = {
    Text(
        tr("Нічого не знайдено"),
        modifier = Modifier.padding(16.dp),
        color = hudTextSecondary,
    )
}

/** Label of the reset search and filters FlatOutlinedButton. */
internal val catalogResetAllLabel: @Composable RowScope.() -> Unit =
    { Text(tr("Скинути пошук і фільтри")) }

/** Small reset TextButton label. */
internal val catalogResetLabel: @Composable RowScope.() -> Unit =
    { Text(tr("Скинути"), fontSize = 12.sp) }

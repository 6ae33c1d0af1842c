/*
 * Provides one stored lambda that draws a compact, bold, cyan text label with its own padding.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudCyanGlow

internal object TtxLabelSlot {
    /**
     * The 8dp by 4dp padding sits inside the Text, so callers need no extra spacing. The explicit
     * font settings keep it independent of surrounding text styles.
     */
    val ttxLabel: @Composable () -> Unit = {
        Text(
            text = "ТТХ >",
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = hudCyanGlow,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Default
        )
    }
}

package com.cylano.ttx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudTextSecondary

/**
 * This label skips tr, and the explicit font family and size override any inherited text style.
 */
internal val HudScreensLambda2: @Composable () -> Unit = {
    Text(
        text       = "Пошук у каталозі",
        fontFamily = FontFamily.Default,
        fontSize   = 12.sp,
        color      = hudTextSecondary,
    )
}

package com.cylano.ttx.ui

import androidx.compose.runtime.Composable

/** Arsenal header content. */
internal val hudScreensLambda1: @Composable () -> Unit = {
    ArsenalHeader()
}

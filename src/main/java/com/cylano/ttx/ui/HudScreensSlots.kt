package com.cylano.ttx.ui

import androidx.compose.runtime.Composable

/** Arsenal header content. */
internal val arsenalHeaderBar: @Composable () -> Unit = {
    ArsenalHeader()
}

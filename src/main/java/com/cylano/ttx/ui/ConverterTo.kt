/*
 * Creates new Compose string state initialized to "ft" on each call.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ConverterTo : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("ft")
}

/*
 * Creates a new Compose string state whose initial value is "m".
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ConverterFrom : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("m")
}

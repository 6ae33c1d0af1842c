/*
 * Each call yields fresh Compose string state, initially holding "1".
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object ConverterInput : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("1")
}

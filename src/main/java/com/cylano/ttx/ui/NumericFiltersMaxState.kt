/*
 * Supplies a new Compose string state, initially an empty string, per invocation.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object NumericFiltersMaxState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}

/*
 * Supplies a new Compose string state starting at "all" on each invocation.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object NumericFiltersCategoryState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("all")
}

/*
 * Supplies a new Compose string state starting at uppercase "ALL" on each invocation.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object NumericFiltersCountryState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("ALL")
}

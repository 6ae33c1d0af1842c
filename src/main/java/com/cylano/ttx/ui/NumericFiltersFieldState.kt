/*
 * Supplies a new Compose int state starting at 0 on each invocation.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object NumericFiltersFieldState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}

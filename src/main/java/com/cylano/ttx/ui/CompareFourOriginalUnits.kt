/*
 * Each call creates a separate mutable Compose state whose Boolean value starts false.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CompareFourOriginalUnits : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

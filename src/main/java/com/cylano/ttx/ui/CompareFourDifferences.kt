/*
 * Factory for a fresh Compose Boolean state starting false, one per call.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CompareFourDifferences : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

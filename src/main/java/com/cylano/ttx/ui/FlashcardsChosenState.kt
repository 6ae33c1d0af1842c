/*
 * Supplies a new Compose int state starting at -1 each time it is invoked.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object FlashcardsChosenState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(-1)
}

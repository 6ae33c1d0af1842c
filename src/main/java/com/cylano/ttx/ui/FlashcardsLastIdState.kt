/*
 * Supplies a new Compose int state starting at -1 on each invocation.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private object FlashcardsLastIdState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(-1)
}

/*
 * Each call of this factory creates a new, separate Compose int state that also starts at 0.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private val quizToolScore = object : () -> MutableIntState {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(0)
}

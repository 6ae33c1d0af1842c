/*
 * Each call of this factory creates a new, separate Compose int state that starts at -1.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

private val quizToolChosen = object : () -> MutableIntState {
    override fun invoke(): MutableIntState =
        mutableIntStateOf(-1)
}

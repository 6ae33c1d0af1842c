/*
 * One-argument callback that writes each float it receives into the horizontal state, with no
 * clamping.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal class HorizontalSetter(private val horizontal: MutableState<Float>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        horizontal.value = value
    }
}

/*
 * One-argument callback that writes each float it receives into the vertical state, with no
 * clamping.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal class VerticalSetter(private val vertical: MutableState<Float>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        vertical.value = value
    }
}

/*
 * One-argument callback that writes each float it receives into the zoom state, with no range
 * check.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal class ZoomSetter(private val zoom: MutableState<Float>) : (Float) -> Unit {
    override fun invoke(value: Float) {
        zoom.value = value
    }
}

/*
 * No-argument callback that restores the four transform states to fixed defaults: zoom 1, rotation
 * 0, and both position values 0.5.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

internal class ResetTransform(
    private val zoom: MutableState<Float>,
    private val horizontal: MutableState<Float>,
    private val vertical: MutableState<Float>,
    private val rotation: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        zoom.value = 1f
        horizontal.value = 0.5f
        vertical.value = 0.5f
        rotation.value = 0f
    }
}

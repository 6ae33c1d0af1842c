package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState

/**
 * Starting from 0, repeated calls give 270, 180, 90, then 0 again.
 */
internal class RotateStep(private val rotation: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        // Adding 270 degrees modulo 360 turns a quarter turn counter-clockwise.
        rotation.value = (rotation.value + 270f) % 360f
    }
}

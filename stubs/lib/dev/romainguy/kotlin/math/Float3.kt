package dev.romainguy.kotlin.math

/** Stand-in for kotlin-math's Float3 (not served here): a plain 3-component vector, nothing more. */
data class Float3(var x: Float = 0f, var y: Float = 0f, var z: Float = 0f)

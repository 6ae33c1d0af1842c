/*
 * Creates a fresh float state starting at 1f on each call.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

internal val SpeedStateFactory: () -> MutableFloatState = { mutableFloatStateOf(1f) }

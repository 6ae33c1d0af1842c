/*
 * Supplies a factory where each call creates a new flag starting false.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal fun detailToolsExpanded(): () -> MutableState<Boolean> = { mutableStateOf(false) }

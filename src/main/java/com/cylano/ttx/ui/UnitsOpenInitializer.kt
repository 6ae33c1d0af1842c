package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Инициализатор состояния открытости секции юнитов: по умолчанию свёрнута.
 */
internal object UnitsOpenInitializer : () -> MutableState<Boolean> {
    /**
     * Each call returns a new state, so callers never share openness.
     */
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}

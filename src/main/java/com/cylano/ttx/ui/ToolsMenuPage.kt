/*
 * Each call of this factory creates a new, separate Compose string state that starts as "Меню".
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private val toolsMenuPage = object : () -> MutableState<String> {
    override fun invoke(): MutableState<String> =
        mutableStateOf("Меню")
}

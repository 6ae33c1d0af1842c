/*
 * Supplies a new Compose string state starting at "UA" each time it is invoked.
 */
package com.cylano.ttx.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object CountryAtlasCountryState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("UA")
}

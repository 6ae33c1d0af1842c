/*
 * Supplies a stored composable lambda that shows one hint line about the country filter, passed
 * through tr.
 */
package com.cylano.ttx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object CountriesHintSlot {
    val countriesHint: @Composable () -> Unit = {
        Text(
            text = tr("Країни у фільтрі — країни розробників, а не всі оператори.")
        )
    }
}

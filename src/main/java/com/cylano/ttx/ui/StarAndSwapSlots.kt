/*
 * Holds two unrelated shared slots: a decorative star icon and a swap label passed through tr.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object StarAndSwapSlots {
    /**
     * At 18dp the star is smaller than Material's default 24dp icon size. The null
     * contentDescription keeps screen readers silent.
     */
    val starIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }

    /**
     * The RowScope receiver lets this be passed directly as a button's content lambda.
     */
    val swapLabel: @Composable RowScope.() -> Unit = {
        Text(tr("Поміняти моделі місцями"))
    }
}

/*
 * Draws the catalog's filter toggle row as a lazy-list item. On narrow layouts it shows one button
 * that flips the shared filtersOpen state and shows the active-filter count. On wide layouts the
 * Row is left empty. The arrow icon is chosen from filtersOpen on each recomposition, so it
 * follows whichever value the click last wrote.
 */
package com.cylano.ttx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cylano.ttx.ui.theme.hudBgDark
import com.cylano.ttx.ui.theme.hudCyanGlow

internal class CatalogFilterBar(private val wide: Boolean, private val filtersOpen: MutableState<Boolean>, private val count: Int) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When wide is true, nothing is placed inside the Row.
            if (!wide) {
                // As the Row's only child, weight(1f) stretches the button across the full row
                // width.
                Button(
                    onClick = { filtersOpen.value = !filtersOpen.value },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = hudCyanGlow, contentColor = hudBgDark)
                ) {
                    Icon(Icons.Default.Settings, null, Modifier.size(18.dp))
                    Spacer(Modifier.width(8.dp))
                    // The count is appended only when it is positive. For example, count 3 gives
                    // the label followed by " · 3", while 0 or any negative count leaves the label
                    // bare.
                    Text(tr("Фільтри") + if (count > 0) " · $count" else "")
                    // The arrow points up while filters are open and down while they are closed.
                    Icon(
                        if (filtersOpen.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                        null
                    )
                }
            }
        }
    }
}

package com.cylano.ttx.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CompareArrows
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radar
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cylano.ttx.ui.theme.hudBorder
import com.cylano.ttx.ui.theme.hudCyan
import com.cylano.ttx.ui.theme.hudCyanGlow
import com.cylano.ttx.ui.theme.hudSurface
import com.cylano.ttx.ui.theme.hudTextPrimary
import com.cylano.ttx.ui.theme.hudTextSecondary

@Composable
private fun ToolsGrid(onOpen: (String) -> Unit) {
    // Each tile's first value is both the string passed to onOpen and the key given to tr() for
    // its label, so renaming one changes the navigation target and the lookup at once. List order
    // sets grid position, filled left to right in pairs. Icons may repeat; the first values should
    // not.
    val tiles = listOf(
        MenuTile("Техніка дня", Icons.Default.Star),
        MenuTile("Нещодавно переглянуті", Icons.Default.DateRange),
        MenuTile("Розумні фільтри", Icons.Default.Search),
        MenuTile("Порівняти 4 моделі", Icons.Default.CompareArrows),
        MenuTile("Розміри поруч", Icons.Default.Info),
        MenuTile("Карта країн", Icons.Default.Place),
        MenuTile("Конвертер одиниць", Icons.Default.Settings),
        MenuTile("Резервна копія", Icons.Default.Storage),
        MenuTile("Читання вголос", Icons.Default.PlayArrow),
        MenuTile("Навчальні картки", Icons.Default.List),
        MenuTile("3D-огляд", Icons.Default.Radar),
        MenuTile("Фото · експеримент", Icons.Default.Search),
        MenuTile("Офлайн-пакети", Icons.Default.Storage),
        MenuTile("Колекції та нотатки", Icons.Default.Star),
        MenuTile("Вікторина", Icons.Default.PlayArrow),
        MenuTile("Словник", Icons.Default.List),
        MenuTile("Історія модифікацій", Icons.Default.DateRange),
        MenuTile("Джерела та зміни", Icons.Default.Info)
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Two tiles per row, rows sized to the taller tile
        tiles.chunked(2).forEach { rowTiles ->
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // An odd-sized list leaves one tile in the last row, and weight(1f) makes it span
                // the full width. The current 18 tiles form 9 full rows.
                rowTiles.forEach { tile ->
                    Surface(
                        onClick = { onOpen(tile.route) },
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        shape = RoundedCornerShape(14.dp),
                        color = hudSurface,
                        border = BorderStroke(1.dp, hudBorder)
                    ) {
                        // The 116dp minimum includes the 12dp padding on each side, so every tile
                        // is at least this tall even when its label is one short line.
                        Column(
                            modifier = Modifier
                                .heightIn(min = 116.dp)
                                .padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(34.dp)
                                        .background(hudCyan.copy(alpha = 0.14f), RoundedCornerShape(10.dp)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    // Decorative only; the label below gives the tile its meaning,
                                    // so the icons carry no content description.
                                    Icon(
                                        tile.icon,
                                        contentDescription = null,
                                        tint = hudCyanGlow,
                                        modifier = Modifier.size(22.dp)
                                    )
                                }
                                // Pushes the chevron to the right edge, opposite the icon badge.
                                Spacer(Modifier.weight(1f))
                                Icon(
                                    Icons.Default.ChevronRight,
                                    contentDescription = null,
                                    tint = hudTextSecondary,
                                    modifier = Modifier.size(18.dp)
                                )
                            }
                            // Takes the leftover height inside the 116dp minimum, which moves the
                            // label to the bottom of the tile.
                            Spacer(Modifier.weight(1f))
                            Text(
                                tr(tile.route),
                                color = hudTextPrimary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium,
                                lineHeight = 19.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

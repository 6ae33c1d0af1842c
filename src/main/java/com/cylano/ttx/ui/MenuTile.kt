/*
 * Immutable pair of a route string and its icon, with value equality.
 */
package com.cylano.ttx.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class MenuTile(val route: String, val icon: ImageVector)

/*
 * Turns the detail callback into a no-argument action bound to the captured right record.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class OpenRightDetailAction(
  private val onOpenDetail: (ArsenalItemFull) -> Unit,
  private val right: ArsenalItemFull,
) : Function0<Unit> {
  override fun invoke() = onOpenDetail(right)
}

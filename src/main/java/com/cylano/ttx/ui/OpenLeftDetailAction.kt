/*
 * Turns the detail callback into a no-argument action that always opens the left record.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class OpenLeftDetailAction(
  private val onOpenDetail: (ArsenalItemFull) -> Unit,
  private val left: ArsenalItemFull,
) : Function0<Unit> {
  override fun invoke() = onOpenDetail(left)
}

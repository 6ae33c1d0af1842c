/*
 * A second no-argument action that hands the captured left record to the detail callback.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class OpenLeftDetailSecondAction(
  private val onOpenDetail: (ArsenalItemFull) -> Unit,
  private val left: ArsenalItemFull,
) : Function0<Unit> {
  override fun invoke() = onOpenDetail(left)
}

/*
 * A second no-argument action that passes the captured right record to the detail-opening
 * callback.
 */
package com.cylano.ttx.ui

import com.cylano.ttx.data.ArsenalItemFull

internal class OpenRightDetailSecondAction(
  private val onOpenDetail: (ArsenalItemFull) -> Unit,
  private val right: ArsenalItemFull,
) : Function0<Unit> {
  override fun invoke() = onOpenDetail(right)
}

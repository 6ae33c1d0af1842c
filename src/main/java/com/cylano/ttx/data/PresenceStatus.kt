/*
 * A positive count shows as online with that count; zero or null gives a network-dependent label
 * without a count.
 */
package com.cylano.ttx.data

data class PresenceStatus(val label: String, val count: Int?) {
    companion object {
        fun resolve(count: Int?, networkAvailable: Boolean): PresenceStatus = when {
            count != null && count > 0 -> PresenceStatus("Онлайн", count)
            networkAvailable -> PresenceStatus("Лічильник недоступний", null)
            else -> PresenceStatus("Офлайн", null)
        }
    }
}

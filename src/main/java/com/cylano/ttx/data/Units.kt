/*
 * Converts values between units of the same group by scaling through the group's base unit, whose
 * factor is 1.
 */
package com.cylano.ttx.data

object Units {
    data class Unit(val symbol: String, val group: String, val factor: Double)
    val all = listOf(
        Unit("m", "length", 1.0), Unit("ft", "length", 0.3048), Unit("km", "length", 1000.0), Unit("mi", "length", 1609.344),
        Unit("kg", "mass", 1.0), Unit("t", "mass", 1000.0), Unit("lb", "mass", 0.45359237),
        Unit("km/h", "speed", 1.0), Unit("mph", "speed", 1.609344), Unit("kW", "power", 1.0), Unit("PS", "power", 0.73549875), Unit("hp", "power", 0.745699872)
    )
    /**
     * For example, 10 mi to km is 10 × 1609.344 / 1000 = 16.09344. Unknown symbols throw
     * NoSuchElementException, and mixed groups or non-finite values throw
     * IllegalArgumentException.
     */
    fun convert(value: Double, from: String, to: String): Double = run {
        require(!value.isInfinite() && !value.isNaN())
        val source = all.first { it.symbol == from }; val target = all.first { it.symbol == to }
        require(source.group == target.group)
        (value * source.factor / target.factor).also { require(!it.isInfinite() && !it.isNaN()) }
    }
}

/*
 * Holds the two items being compared; either side may be null.
 */
package com.cylano.ttx.data

data class ComparisonPair(val left: ArsenalItemFull?, val right: ArsenalItemFull?)

/*
 * Pairs a title with a URL kept as an unchecked string.
 */
package com.cylano.ttx.data

data class ProfileSource(val title: String, val url: String)

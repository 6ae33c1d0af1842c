/*
 * Pairs a section title with its body text, both plain strings.
 */
package com.cylano.ttx.data

data class ProfileSection(val title: String, val text: String)

/*
 * Bundles an equipment profile's text, sections and sources with a check date.
 */
package com.cylano.ttx.data

data class EquipmentProfile(
    val introduction: String,
    val sections: List<ProfileSection>,
    val sources: List<ProfileSource>,
    val checkedOn: String = "28.11.2026",
)

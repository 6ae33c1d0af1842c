package com.cylano.ttx.ui

/** Identity translation: returns the text unchanged. */
private val EquipmentPhotoIdentity: (String) -> String = { it }

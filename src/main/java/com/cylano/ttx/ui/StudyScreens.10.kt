package com.cylano.ttx.ui

import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.cylano.ttx.data.LibraryBackup

// Small state-setter and state-reader helpers used by the study screen composables.

private fun countryAtlasLambda148(state: MutableState<String>): String { return state.value }
private fun numericFiltersLambda1(state: MutableState<String>, s: String) { state.value = s }
private fun numericFiltersLambda3(state: MutableState<String>, s: String) { state.value = s }
/**
 * Writing intValue keeps the Int unboxed; a MutableState<Int> would box it on each write.
 */
private fun numericFiltersLambda15(state: MutableIntState, i: Int) { state.intValue = i }
private fun numericFiltersLambda17(state: MutableState<String>, s: String) { state.value = s }
private fun numericFiltersLambda19(state: MutableState<String>, s: String) { state.value = s }
private fun converterLambda31(state: MutableState<String>, s: String) { state.value = s }
private fun converterLambda33(state: MutableState<String>, s: String) { state.value = s }
private fun converterLambda35(state: MutableState<String>, s: String) { state.value = s }
fun backupToolLambda49(state: MutableState<String>, s: String) { state.value = s }
fun backupToolLambda52(state: MutableState<LibraryBackup>, backup: LibraryBackup) { state.value = backup }
/**
 * Reading value inside a composable subscribes that composable, so later writes to this state
 * recompose it.
 */
private fun recentToolLambda58(state: State<Int>): Int { return state.value }
private fun flashcardsLambda69(state: State<Int>): Int { return state.value }
private fun flashcardsLambda71(state: MutableIntState, i: Int) { state.intValue = i }
private fun flashcardsLambda79(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * Null is stored as given, so this setter can also clear the state.
 */
private fun speechToolLambda84(state: MutableState<Int?>, integer: Int?) { state.value = integer }
/**
 * The parameter is non-null, so this setter never resets the holder back to null.
 */
private fun speechPlayerLambda91(state: MutableState<TextToSpeech?>, speech: TextToSpeech) { state.value = speech }
fun speechPlayerLambda97(state: MutableState<String>, s: String) { state.value = s }
fun speechPlayerLambda100(state: MutableIntState, i: Int) { state.intValue = i }
/**
 * floatValue avoids boxing the Float on each write.
 */
private fun speechPlayerLambda105(state: MutableFloatState, f: Float) { state.floatValue = f }
private fun compareFourLambda113(state: MutableState<String>, s: String) { state.value = s }
/**
 * The list is stored without a copy.
 */
private fun compareFourLambda117(state: MutableState<List<Int>>, list: List<Int>) { state.value = list }
fun countryAtlasLambda149(state: MutableState<String>, s: String) { state.value = s }

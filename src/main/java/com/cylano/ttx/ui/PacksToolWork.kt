/*
 * Runs the given action once in the calling coroutine, without switching dispatchers.
 */
package com.cylano.ttx.ui

private suspend fun packsToolWork(
    action: () -> Unit
) {
    action()
}

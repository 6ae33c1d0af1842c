package com.cylano.ttx

import androidx.lifecycle.ViewModelProvider

/**
 * Prepares a test before its activity starts; call it from the test class's `init` block (the compose rule launches
 * the activity before `@Before` methods run).
 * - Starts the stand-in HTTPS server of stubs/ (presence.example, media-host.example, vendor.example on
 *   127.0.0.1:443, named through the hosts file and trusted through the trust store that pom.xml passes to the tests).
 *   Idempotent.
 * - Forgets the Application that lifecycle's AndroidViewModelFactory caches in a static field: Robolectric gives each
 *   test a new Application, and without this every later view model would read the first test's storage.
 */
fun startTestApp() {
    stubserver.StubServer.start()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

/** The limit of every wait for the UI: long enough for a busy machine to restart the activity and load its view model. */
const val WAIT_MILLIS = 120_000L

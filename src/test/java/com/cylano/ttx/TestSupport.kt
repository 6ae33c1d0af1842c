package com.cylano.ttx

/**
 * Starts the stand-in HTTPS server of stubs/ (presence.example, media-host.example, vendor.example on 127.0.0.1:443,
 * named through the hosts file and trusted through the trust store that pom.xml passes to the tests). Idempotent:
 * call it before the activity starts, e.g. from the test class's `init` block (the compose rule launches the activity
 * before `@Before` methods run).
 */
fun startStubServer() = stubserver.StubServer.start()

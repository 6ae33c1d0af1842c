package com.google.android.filament

/** Stand-in for Filament's Engine (its native library cannot load here): a handle that renders nothing. */
class Engine

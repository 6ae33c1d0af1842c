/*
 * Ignores its argument and always returns null, so every input gets the same content type.
 */
package com.cylano.ttx.ui

private object HudCatalogNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

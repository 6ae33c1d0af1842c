/*
 * Returns each string unchanged wherever a (String) -> String is expected.
 */
package com.cylano.ttx.ui

internal object IdentityTransform : (String) -> String {
    override fun invoke(text: String) = text
}

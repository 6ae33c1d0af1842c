/*
 * Function object that passes a chosen country string to onCountrySelect as the country code.
 */
package com.cylano.ttx.ui

internal class CountrySelectHandler(private val viewModel: ArsenalViewModel) : (String) -> Unit {
    override fun invoke(country: String) {
        viewModel.onCountrySelect(countryCode = country)
    }
}

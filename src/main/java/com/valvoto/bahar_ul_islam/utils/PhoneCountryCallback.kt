/*
 * Passes the chosen Countries entry to the screen that implements this.
 */
package com.valvoto.bahar_ul_islam.utils

import com.valvoto.bahar_ul_islam.models.Countries

interface PhoneCountryCallback {
    fun onCountrySelect(selectedCountry: Countries)
}

/*
 * Pairs an integer code and a message with a list of Countries.
 */
package com.valvoto.bahar_ul_islam.models

data class PhoneCountryModel(
    val code: Int,
    val data: List<Countries>,
    val message: String
)

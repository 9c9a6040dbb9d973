/*
 * Declares an open class that holds one read-only Moneymarket string.
 */
package com.valvoto.bahar_ul_islam.data

open class MoneyMarketRequestModel(
    val Moneymarket : String
)

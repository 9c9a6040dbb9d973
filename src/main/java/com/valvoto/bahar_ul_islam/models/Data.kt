/*
 * Carries an otp string with an integer result_id, both non-null.
 */
package com.valvoto.bahar_ul_islam.models

data class Data(
    val otp: String,
    val result_id: Int
)

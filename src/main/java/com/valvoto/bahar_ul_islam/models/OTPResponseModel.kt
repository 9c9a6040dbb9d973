/*
 * Pairs an integer code and a message with LoginUserData as its payload.
 */
package com.valvoto.bahar_ul_islam.models

data class OTPResponseModel(
    val code: Int,
    val data: LoginUserData,
    val message: String
)

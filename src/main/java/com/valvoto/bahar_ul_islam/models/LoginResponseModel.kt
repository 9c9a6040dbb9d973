/*
 * Pairs a status code and message with a LoginUserData payload in data.
 */
package com.valvoto.bahar_ul_islam.models

data class LoginResponseModel(
    val code: Int,
    val `data`: LoginUserData,
    val message: String
)

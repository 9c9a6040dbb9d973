/*
 * Holds a numeric status code, a Data payload and a message text.
 */
package com.valvoto.bahar_ul_islam.models

data class ForgetPasswordModel(
    val code: Int,
    val data: Data,
    val message: String
)

package com.valvoto.bahar_ul_islam.models

/**
 * Password change reply: a code, 200 on success, and the server's message.
 */
data class ResetPasswordResponse(
    val code: Int,
    val message: String
)

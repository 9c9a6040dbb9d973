package com.valvoto.bahar_ul_islam.models

/**
 * Sign-up reply; callers read only code and message, data may be absent.
 */
data class RegisterResponseModel(
    val code: Int,
    val data: RegData?,
    val message: String
)

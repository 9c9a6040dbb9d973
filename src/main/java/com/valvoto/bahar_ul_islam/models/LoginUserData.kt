/*
 * Every field, token and profile_image included, is a nullable String needing null checks.
 */
package com.valvoto.bahar_ul_islam.models

data class LoginUserData(
    val appuid: String?,
    val email: String?,
    val fname: String?,
    val lname: String?,
    val mobile: String?,
    val token: String?,
    val profile_image: String?
)

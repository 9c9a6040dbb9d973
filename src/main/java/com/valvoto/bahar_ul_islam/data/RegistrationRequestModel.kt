/*
 * Declares an open class whose constructor lists the sign-up form values, each tagged with a
 * Retrofit @Field key. Only user_type and language have defaults, so every other value must be
 * supplied.
 */
package com.valvoto.bahar_ul_islam.data

import retrofit2.http.Field

/**
 * user_type falls back to "freelancer" and language to "en" when omitted, so a caller with named
 * arguments can skip those two.
 */
open class RegistrationRequestModel(
    @Field("fname")
    fname: String,
    @Field("lname")
    lname: String,
    @Field("email")
    email: String,
    @Field("password")
    password: String,
    @Field("signup")
    signup: String,
    @Field("mobile")
    mobile: String,
    @Field("channel")
    channel: String,
    @Field("device_id")
    device_id: String,
    @Field("os")
    os: String,
    @Field("device")
    device: String,
    @Field("model")
    model: String,
    @Field("plateform")
    plateform: String,
    @Field("companyname")
    companyname: String,
    @Field("address")
    address: String,
    @Field("city")
    city: String,
    @Field("postal_code")
    postal_code: String,
    @Field("state_id")
    state_id: String,
    @Field("user_type")
    user_type: String = "freelancer",
    @Field("language")
    language: String = "en"
)

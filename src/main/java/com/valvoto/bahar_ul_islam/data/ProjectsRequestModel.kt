/*
 * Declares an open class whose constructor takes four form-field values, each defaulted.
 */
package com.valvoto.bahar_ul_islam.data

import retrofit2.http.Field

open class ProjectsRequestModel(
        //append user id
    @Field("appuid")
    appuid: String = "",
    //append user token
    @Field("token")
    token: String = "",
    @Field("status")
    status: String = "",
    @Field("language")
    language: String = "en"
)

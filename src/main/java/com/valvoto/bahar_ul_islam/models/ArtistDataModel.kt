/*
 * Wraps a single ArtistModel1 payload together with a numeric code and a message.
 */
package com.valvoto.bahar_ul_islam.models

data class ArtistDataModel(
    val code: Int,
    val data: ArtistModel1,
    val message: String
)

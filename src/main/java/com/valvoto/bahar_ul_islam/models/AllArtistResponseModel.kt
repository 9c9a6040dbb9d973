/*
 * Pairs a GenericArtistDataListModel payload with a numeric code and a message.
 */
package com.valvoto.bahar_ul_islam.models

data class AllArtistResponseModel(
    val code: Int,
    val data: GenericArtistDataListModel,
    val message: String
)

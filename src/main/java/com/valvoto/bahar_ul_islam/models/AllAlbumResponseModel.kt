/*
 * Pairs a GenericAlbumDataListModel payload with a numeric code and a message.
 */
package com.valvoto.bahar_ul_islam.models

data class AllAlbumResponseModel(
    val code: Int,
    val data: GenericAlbumDataListModel,
    val message: String
)

/*
 * Wraps a single AlbumModel1 payload together with a numeric code and a message.
 */
package com.valvoto.bahar_ul_islam.models

data class AlbumDataModel(
    val code: Int,
    val data: AlbumModel1,
    val message: String
)

/*
 * Pairs an integer code and a message with an AlbumList payload.
 */
package com.valvoto.bahar_ul_islam.models

data class MenuAlbumsModel(
    val code: Int,
    val data: AlbumList,
    val message: String
)

/*
 * Wraps a mutable ArrayList of AlbumModel1 entries in the audioList field.
 */
package com.valvoto.bahar_ul_islam.models

data class GenericAlbumDataListModel(
    val audioList: ArrayList<AlbumModel1>
)

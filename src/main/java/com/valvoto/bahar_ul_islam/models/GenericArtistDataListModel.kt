/*
 * Wraps a mutable ArrayList of ArtistModel1 entries, also named audioList.
 */
package com.valvoto.bahar_ul_islam.models

data class GenericArtistDataListModel(
    val audioList: ArrayList<ArtistModel1>
)

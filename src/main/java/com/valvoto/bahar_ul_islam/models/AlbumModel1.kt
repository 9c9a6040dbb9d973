/*
 * Holds a mutable album record that extends HomeFeedContentModel; every field has a default, so it
 * can be built with no arguments.
 */
package com.valvoto.bahar_ul_islam.models

data class AlbumModel1(
    var albumId: String = "",
    var albumName: String? = null,
    var artistName: String = "",
    var albumArtURL: String? = "",
    var artist: ArtistModel1? = null,
    var releaseYear: Int? = null,
    var audioList: ArrayList<AudioContentModel1>? = null
):HomeFeedContentModel()

/*
 * Describes one playlist; every field is nullable, so readers must null-check.
 */
package com.valvoto.bahar_ul_islam.models

data class PlaylistData(
    val audioList: ArrayList<AudioContentModel1>?,
    val playlistColor: String?,
    val playlistId: String?,
    val playlistName: String?
)

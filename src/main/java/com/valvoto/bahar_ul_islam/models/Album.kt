/*
 * Holds one album's identifiers, names, release year, artwork links and type as read-only values.
 */
package com.valvoto.bahar_ul_islam.models

data class Album(
    val albumArtURL: Any,
    val albumId: String,
    val albumName: String,
    val artistName: String,
    val itemId: String,
    val releaseYear: String,
    val thumbnailURL: String,
    val type: String,
)

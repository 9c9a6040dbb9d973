/*
 * Pairs a code and message with a nullable list of PlaylistData.
 */
package com.valvoto.bahar_ul_islam.models

data class PlaylistGenericResponseModel (
    val code: Int,
    val `data`: ArrayList<PlaylistData>?,
    val message: String)

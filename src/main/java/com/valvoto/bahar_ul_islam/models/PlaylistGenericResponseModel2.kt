/*
 * Pairs a code and message with a single nullable PlaylistData.
 */
package com.valvoto.bahar_ul_islam.models

data class PlaylistGenericResponseModel2 (
    val code: Int,
    val `data`: PlaylistData?,
    val message: String)

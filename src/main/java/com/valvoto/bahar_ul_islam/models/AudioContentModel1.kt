/*
 * Describes one audio track, keeping plain artist and album names beside optional full
 * ArtistModel1 and AlbumModel1 objects; every field is nullable.
 */
package com.valvoto.bahar_ul_islam.models

data class AudioContentModel1(
    var audioTrackId : String?="",
    var audioTitle : String? ="",
    var artistName : String? ="",
    var artist : ArtistModel1?=null,
    var audioArtURL : String?="",
    var albumId: String? ="",
    var album: AlbumModel1? =null ,
    var albumName: String? ="",
    var playTime : String? = "",
    var audioURL :String ?= "",


): HomeFeedContentModel()

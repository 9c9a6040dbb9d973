/*
 * Holds an artist's name, language, picture and optional track list, and can sit in home feed
 * lists as a HomeFeedContentModel.
 */
package com.valvoto.bahar_ul_islam.models

import java.util.ArrayList

data class ArtistModel1(
    var artistId:String ="" ,
    var artistName : String? = null,
    var languageName : String? = "",
    var languageModel : LanguageModel?= null ,
    var pictureUrl : String? =null,
    var audioList :ArrayList<AudioContentModel1>?=null,

): HomeFeedContentModel()

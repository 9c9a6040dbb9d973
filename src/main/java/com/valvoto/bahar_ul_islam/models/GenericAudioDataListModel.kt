/*
 * Wraps a mutable ArrayList of AudioContentModel1 items in the audioList field.
 */
package com.valvoto.bahar_ul_islam.models

data class GenericAudioDataListModel(
    val audioList: ArrayList<AudioContentModel1>
)

package com.valvoto.bahar_ul_islam.utils

import com.valvoto.bahar_ul_islam.models.HomeFeedContentModel

/**
 * Asks for playback of the list from position on.
 */
interface AudioPlayerCallback {
    /**
     * position is an index into listOfAudio.
     */
    fun playerCallback(position: Int, listOfAudio: ArrayList<HomeFeedContentModel>)
}

package com.valvoto.bahar_ul_islam.utils

import com.google.android.exoplayer2.SimpleExoPlayer
import com.valvoto.bahar_ul_islam.controllers.AudioService
import com.valvoto.bahar_ul_islam.models.AudioContentModel1

/**
 * Player state shared by MainActivity and AudioService for the life of the process.
 */
object Constants {
    var serviceBinder: AudioService.VideoServiceBinder? = null
    var exoplayerInstance: SimpleExoPlayer? = null
    var TOUCH_COUNTS: Int = 0

    // The naat now playing, as the notification shows it
    var artistNameNaat: String = ""
    var titleNaat: String = ""
    var imageUrlNaat: String = ""

    /**
     * The naats last sent to AudioService, in playlist order, so a window index is a position here.
     */
    var listOfSentNaats: ArrayList<AudioContentModel1> = ArrayList()
}

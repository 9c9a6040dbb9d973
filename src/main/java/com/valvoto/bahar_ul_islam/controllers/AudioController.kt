/*
 * Declares a controller with one no-argument, no-result startAudioPlayer call.
 */
package com.valvoto.bahar_ul_islam.controllers

class AudioController {

    fun startAudioPlayer() {
    }
}

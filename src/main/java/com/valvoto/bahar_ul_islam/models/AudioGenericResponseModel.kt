/*
 * Pairs a status code and message with a non-null audio data payload.
 */
package com.valvoto.bahar_ul_islam.models

data class AudioGenericResponseModel(
    val code: Int,
    val data: GenericAudioDataListModel,
    val message: String
)

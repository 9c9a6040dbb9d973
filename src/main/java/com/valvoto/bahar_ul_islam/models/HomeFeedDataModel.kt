/*
 * Carries a status code and message with a mutable list of HomeFeedModel entries.
 */
package com.valvoto.bahar_ul_islam.models

data class HomeFeedDataModel(
    val code: Int,
    val data: ArrayList<HomeFeedModel>,
    val message: String
)

/*
 * A feed banner with a title, image URL and action string, all defaulting to empty.
 */
package com.valvoto.bahar_ul_islam.models

data class BannerModel1(
    var title: String? ="",
    var imageURL :String?="",
    var actionString:String?=""
):HomeFeedContentModel()

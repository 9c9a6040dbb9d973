/*
 * Open base class; itemId is non-null, the other fields nullable, all default to "".
 */
package com.valvoto.bahar_ul_islam.models

open class HomeFeedContentModel {
    var itemId: String = ""
    var homeFeedItemId: String? = ""
    var type: String? = ""
    var thumbnailURL: String? = ""
}

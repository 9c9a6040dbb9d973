package com.valvoto.bahar_ul_islam.utils

/**
 * Reports a tap on a feed item or on a row's "show more"; item is the model, an id or null.
 */
interface HomeFeedItemCallback {
    /**
     * isShowMore is true when the tap was on a row's "show more" rather than on an item.
     */
    fun itemClicked(position: Int, item: Any?, type: String, isShowMore: Boolean)
}

/*
 * Because contentList is typed Any, readers must check or cast it before use.
 */
package com.valvoto.bahar_ul_islam.models

data class HomeFeedModel(
    var homeFeedItemId: String? = "",
    var type: String? = "",
    var title: String? = "",
    var contentList: Any,
)

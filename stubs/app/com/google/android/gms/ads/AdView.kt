// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a banner whose ad is blank, so the
// empty view itself is the loaded ad.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {
        // A blank ad has nothing to fetch or draw.
    }
}

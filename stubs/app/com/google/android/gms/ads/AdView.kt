// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a banner whose ad is blank; a loaded
// ad is an empty view of the standard banner size (320x50 dp) shown in place of the last one.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {
        val density = resources.displayMetrics.density
        removeAllViews()
        addView(View(context), LayoutParams((320 * density).toInt(), (50 * density).toInt()))
    }
}

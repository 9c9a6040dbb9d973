// Stand-in for Google Mobile Ads (an ad service, not rebuilt): ads load locally as blank ads, so
// there is nothing to set up and initialisation completes at once.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) {
        listener()
    }
}

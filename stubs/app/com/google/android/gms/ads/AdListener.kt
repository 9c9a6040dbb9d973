// Stand-in for Google Mobile Ads (an ad service, not rebuilt): the callbacks of an ad.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdClosed() {}
}

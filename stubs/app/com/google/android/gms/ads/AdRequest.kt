// Stand-in for Google Mobile Ads (an ad service, not rebuilt): a request for a blank local ad.
package com.google.android.gms.ads

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

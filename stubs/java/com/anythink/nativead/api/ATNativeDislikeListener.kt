// Stand-in for the ad SDK's ATNativeDislikeListener: hears that the user closed a native ad.
package com.anythink.nativead.api

import com.anythink.core.api.ATAdInfo

abstract class ATNativeDislikeListener {
    abstract fun onAdCloseButtonClick(view: ATNativeAdView, adInfo: ATAdInfo)
}

// Stand-in for the ad SDK's ATInterstitialAutoLoadListener: hears whether an interstitial
// placement loaded.
package com.anythink.interstitial.api

import com.anythink.core.api.AdError

interface ATInterstitialAutoLoadListener {
    fun onInterstitialAutoLoaded(placementId: String?)

    fun onInterstitialAutoLoadFail(placementId: String?, error: AdError?)
}

// Stand-in for the ad SDK's ATNativeNetworkListener: hears whether a native ad request loaded.
package com.anythink.nativead.api

import com.anythink.core.api.AdError

interface ATNativeNetworkListener {
    fun onNativeAdLoaded()

    fun onNativeAdLoadFail(adError: AdError?)
}

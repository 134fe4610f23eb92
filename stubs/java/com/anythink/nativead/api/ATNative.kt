// Stand-in for the ad SDK's ATNative: requests a stand-in native ad for a placement and hands
// it out once.
package com.anythink.nativead.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError

class ATNative(private val context: Context, private val placementId: String?, private val listener: ATNativeNetworkListener?) {
    private var localExtra: Map<String, Any> = emptyMap()
    private var ad: NativeAd? = null

    /** Sizes for the ad: "key_width" and "key_height" in pixels (-2 is wrap content). */
    fun setLocalExtra(extra: Map<String, Any>) {
        localExtra = HashMap(extra)
    }

    /** The listener hears the result on the main thread. */
    fun makeAdRequest() {
        Handler(Looper.getMainLooper()).post {
            if (placementId.isNullOrEmpty()) {
                listener?.onNativeAdLoadFail(AdError("4001", "no placement id"))
            } else {
                ad = NativeAd(context, ATAdInfo(placementId, "Native"), localExtra)
                listener?.onNativeAdLoaded()
            }
        }
    }

    /** The loaded ad, or null when none is loaded or it was already handed out. */
    fun getNativeAd(): NativeAd? = ad.also { ad = null }
}

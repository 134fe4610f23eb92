// Stand-in for the ad SDK's ATInterstitialAutoAd: loads one stand-in interstitial per placement
// and shows it in the stand-in ad screen (com.qq.e.ads.ADActivity), which stays until the user
// closes it.
package com.anythink.interstitial.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.AdError
import com.qq.e.ads.ADActivity

object ATInterstitialAutoAd {
    private val main = Handler(Looper.getMainLooper())
    /** The placements with a loaded ad; read and written on the main thread only. */
    private val loaded = HashSet<String>()

    /** Loads each placement; the listener hears the result on the main thread. */
    fun init(activity: Activity, placementIds: Array<out String?>, listener: ATInterstitialAutoLoadListener?) {
        for (id in placementIds) main.post {
            if (id.isNullOrEmpty()) {
                listener?.onInterstitialAutoLoadFail(id, AdError("4001", "no placement id"))
            } else {
                loaded.add(id)
                listener?.onInterstitialAutoLoaded(id)
            }
        }
    }

    fun isAdReady(placementId: String?): Boolean = placementId != null && loaded.contains(placementId)

    /**
     * Shows the placement's loaded ad once; without one nothing shows. The stand-in gives no
     * show events, so the only listener it takes is none.
     */
    fun show(activity: Activity, placementId: String?, listener: Nothing?) {
        if (placementId != null && loaded.remove(placementId)) ADActivity.show(activity, {}, {})
    }
}

// Stand-in for the ad SDK's ATRewardVideoAutoAd: loads one stand-in rewarded video per
// placement and shows it in the stand-in ad screen (com.qq.e.ads.ADActivity), which plays
// nothing: as it opens the video counts as started, rewarded and ended, a tap on the ad is a
// click, and closing the screen closes the video.
package com.anythink.rewardvideo.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.qq.e.ads.ADActivity

object ATRewardVideoAutoAd {
    private const val FORMAT = "RewardedVideo"
    private val main = Handler(Looper.getMainLooper())
    /** The loaded ad of each placement; read and written on the main thread only. */
    private val loaded = HashMap<String, ATAdInfo>()

    /** Loads each placement; the listener hears the result on the main thread. */
    fun init(activity: Activity, placementIds: Array<out String?>, listener: ATRewardVideoAutoLoadListener?) {
        for (id in placementIds) main.post {
            if (id.isNullOrEmpty()) {
                listener?.onRewardVideoAutoLoadFail(id, AdError("4001", "no placement id"))
            } else {
                loaded.getOrPut(id) { ATAdInfo(id, FORMAT) }
                listener?.onRewardVideoAutoLoaded(id)
            }
        }
    }

    fun isAdReady(placementId: String?): Boolean = placementId != null && loaded.containsKey(placementId)

    /** Shows the placement's loaded ad once; without one the listener hears a play failure. */
    fun show(activity: Activity, placementId: String?, listener: ATRewardVideoAutoEventListener) {
        val info = placementId?.let { loaded.remove(it) }
        if (info == null) {
            listener.onRewardedVideoAdPlayFailed(AdError("4002", "no ad loaded for placement $placementId"), null)
            return
        }
        ADActivity.show(activity, onOpen = {
            listener.onRewardedVideoAdPlayStart(info)
            listener.onReward(info)
            listener.onRewardedVideoAdPlayEnd(info)
        }, onClose = { listener.onRewardedVideoAdClosed(info) }, onClick = { listener.onRewardedVideoAdPlayClicked(info) })
    }
}

/*
 * Shows an interstitial ad after a delay, unless ads are off or the user is premium.
 * scheduleShowAd checks those gates and the placement id, then posts showAd through DelayedRunner.
 * If an ad is already ready, showAd shows it at once. Otherwise it starts auto-loading and shows
 * the ad on the first load callback. The helper's adShown flag stops later load callbacks from
 * showing again.
 */
package ad.interstitial

import android.app.Activity
import app.ads.AdManager
import app.ads.AppConfig
import app.common.util.DelayedRunner
import app.common.util.StringUtils
import app.core.AppContext
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialAutoAd
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener

class InterstitialAdHelper {
    /**
     * Private and never set back to false in this class, so after the first ad is shown, the load
     * callback shows nothing more for this helper.
     */
    private var adShown = false

    fun scheduleShowAd(activity: Activity, delayMs: Long) {
        if (!AdManager.isAdEnabled() || AppContext.instance.isPremium) return
        val placementId = AppConfig.getInstance().interstitialPlacementId
        if (StringUtils.isNullOrEmpty(placementId)) return
        DelayedRunner.postDelayed({ showAd(activity, placementId, this) }, delayMs)
    }

    companion object {
        private fun showAd(activity: Activity, placementId: String?, helper: InterstitialAdHelper) {
            // The delay may outlast the screen, so a finishing activity gets no ad.
            if (activity.isFinishing) return
            if (ATInterstitialAutoAd.isAdReady(placementId)) {
                helper.adShown = true
                ATInterstitialAutoAd.show(activity, placementId, null)
            } else {
                ATInterstitialAutoAd.init(activity, arrayOf(placementId), object : ATInterstitialAutoLoadListener {
                    override fun onInterstitialAutoLoaded(loadedPlacementId: String?) {
                        if (helper.adShown) return
                        helper.adShown = true
                        activity?.let {
                            if (!it.isFinishing) ATInterstitialAutoAd.show(activity, placementId, null)
                        }
                    }

                    override fun onInterstitialAutoLoadFail(failedPlacementId: String?, error: AdError?) {}
                })
            }
        }
    }
}

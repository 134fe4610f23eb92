// Stand-in for the ad SDK's ATRewardVideoAutoEventListener: hears what happens while a rewarded
// video is shown.
package com.anythink.rewardvideo.api

import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError

abstract class ATRewardVideoAutoEventListener {
    abstract fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?)

    abstract fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?)

    abstract fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?)

    abstract fun onRewardedVideoAdClosed(adInfo: ATAdInfo?)

    abstract fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?)

    abstract fun onReward(adInfo: ATAdInfo?)

    open fun onDeeplinkCallback(adInfo: ATAdInfo?, success: Boolean) {}

    open fun onDownloadConfirm(context: Context?, adInfo: ATAdInfo?, confirmInfo: ATNetworkConfirmInfo?) {}
}

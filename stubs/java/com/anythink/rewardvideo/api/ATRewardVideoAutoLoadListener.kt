// Stand-in for the ad SDK's ATRewardVideoAutoLoadListener: hears whether a rewarded video
// placement loaded.
package com.anythink.rewardvideo.api

import com.anythink.core.api.AdError

interface ATRewardVideoAutoLoadListener {
    fun onRewardVideoAutoLoaded(placementId: String?)

    fun onRewardVideoAutoLoadFail(placementId: String?, error: AdError?)
}

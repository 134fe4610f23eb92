/*
 * Decides whether forced-ad mode applies, and tears it down. canShowForcedAd requires the remote
 * switch to be on, the site id to be in the configured channels and isLimitReached to be false.
 * cancelForcedAd clears the stored flag and pending handler work, then refreshes AdManager's
 * filter and resets the SDK custom maps.
 */
package app.ads.reward

import android.os.Handler
import app.ads.AdManager
import app.ads.AppConfig
import app.common.util.DeviceInfo
import app.common.util.Logger
import app.common.util.MmkvStore
import app.common.util.StringUtils
import app.core.AppContext
import app.core.UserSession
import com.anythink.core.api.ATSDK

object ForcedAdController {

    /**
     * A non-null handler marks pending forced-ad work, and this object only removes it.
     */
    private var handler: Handler? = null

    /**
     * 取消强拉广，移除分组，并重新设置过滤条件和默认分组
     */
    fun cancelForcedAd() {
        if (handler != null) {
            MmkvStore.putBoolean("strong", false)
            // 移除过滤
            Logger.logVerbose("取消强拉广，移除分组")
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        // This runs even when no handler existed, so every cancel recomputes the filter.
        AdManager.updateFilter()
        // 重新设置自定义
        resetCustomMaps()
    }

    /**
     * 是否支持强拉广
     */
    fun canShowForcedAd(): Boolean {
        val isMember = UserSession.getInstance().isLimitReached()
        val curChannel = DeviceInfo.getSiteId();
        val channels = AppContext.instance.getStrong().channel;
        val forcedAdEnabled = AppContext.instance.getStrong().enable
        var inChannel = false;
        // The loop stops at the first matching channel, and an empty list leaves inChannel false.
        for (key in channels!!) {
            if (StringUtils.equalsSafe(curChannel, key)) {
                inChannel = true;
                break
            }
        }
        Logger.logVerbose("是否允许强拉广：开关：${forcedAdEnabled}，渠道：${inChannel}，会员：${isMember}")

        return forcedAdEnabled && !isMember && inChannel;
    }

    /**
     * 应用默认自定义，不分组
     */

    fun resetCustomMaps() {
        Logger.logVerbose("应用默认分组")
        if (StringUtils.isNotEmpty(AppConfig.getInstance().rewardVideoPlacementId)) {
            // Passes null custom maps at both the global level and the reward-placement level.
            ATSDK.initCustomMap(null)
            ATSDK.initPlacementCustomMap(AppConfig.getInstance().rewardVideoPlacementId, null)
        }
    }

}

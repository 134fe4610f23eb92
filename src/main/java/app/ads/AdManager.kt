/*
 * Gates, starts and runs TopOn (AnyThink) rewarded video ads, and acts as the SDK's ad filter.
 * initSdk configures and starts the SDK, and registers this object as the filter for the reward
 * placement when forced-ad mode applies. updateFilter rebuilds blockedSourceTypes from the stored
 * "strong" flag and the user's video count, and isAdFilter rejects any ad whose source type is in
 * that list. startVideoActivity stores one AdCallback and launches AdVideoActivity. The notify
 * methods forward events to that callback, and notifyOutcome clears it, so each registration
 * receives at most one outcome.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.Intent
import ad.interstitial.InterstitialAdHelper
import app.ads.callback.AdCallback
import app.ads.callback.Outcome
import app.ads.reward.ForcedAdController
import app.common.util.DeviceInfo
import app.common.util.Logger
import app.common.util.MmkvStore
import app.common.util.StringUtils
import app.core.AppContext
import app.core.UserSession
import app.task.TaskManager
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.IATAdFilter
import com.anythink.core.api.IATThirdPartyMaterial
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd
import com.privolin.ads.widgets.AdVideoActivity
import com.privolin.task.ui.dialog.TaskInterceptDialog

object AdManager : IATAdFilter {

    // ===== 开关配置（直接从 AppJson 读取 adKey）=====
    private var adKey : String? = AppContext.instance.getAppJson().adKey!!

    // 当前回调
    private var currentCallback: AdCallback? = null

    // 屏蔽广告源类型
    var blockedSourceTypes: MutableList<Int> = mutableListOf()

    // 预加载激励视频
    fun preloadRewardVideo(activity: Activity) {


        // Preloading stops when ads are switched off, the user is premium, or the reward placement
        // id is empty.
        if (!isAdEnabled()) return
        if (AppContext.instance.isPremium) return
        val key = AppConfig.getInstance().rewardVideoPlacementId
        if (StringUtils.isNullOrEmpty(key)) return
        // In forced-ad mode nothing is preloaded, as the log line states.
        if (ForcedAdController.canShowForcedAd()) {
            // 强拉广告，不使用预加载
            Logger.logInfo("强拉广告不支持缓存")
            return
        }
        // Starts SDK auto-loading for the single reward placement, with no auto-load listener
        // passed.
        ATRewardVideoAutoAd.init(activity, arrayOf(key), null)

    }

    /**
     * 判断是否屏蔽该广告源
     *
     * @param adSourceAdType 广告源标识
     * @return true：符合已过滤的广告源标识 false：不符合已过滤的广告源标识
     */
    fun isBlockedSourceType(adSourceAdType: Int?): Boolean {
        // A null source type never matches, because the list holds only non-null Ints. The first
        // match returns true, so duplicates in the list change nothing.
        for (item in blockedSourceTypes) {
            if (adSourceAdType == item) {
                return true
            }
        }
        return false
    }

    // 初始化 SDK 过滤器
    fun registerAdFilter() {

        if (StringUtils.isNullOrEmpty(AppConfig.getInstance().rewardVideoPlacementId)) return
        // Only the reward placement is filtered, and this object's isAdFilter makes the decision.
        ATSDK.setATAdFilter(arrayOf(AppConfig.getInstance().rewardVideoPlacementId), this)
    }

    // 应用启动初始化：只配置 topon id 并调用 start
    fun initSdk(context: Context) {

        // The SDK is initialised only when both the app id and adKey are non-empty. isAdEnabled
        // applies the same check, so without them ads also report as disabled.
        if (StringUtils.isNotEmpty("YOUR_TOPON_APP_ID")&&StringUtils.isNotEmpty(adKey)) {
            ATSDK.setNetworkLogDebug(AppContext.instance.isAdDisabled)
            ATSDK.setAdLogoVisible(AppContext.instance.isAdDisabled)
            ATSDK.init(context, "YOUR_TOPON_APP_ID", adKey)
            // The filter is registered here only if forced ads apply at startup.
            if (ForcedAdController.canShowForcedAd()) {
                registerAdFilter()
            }

            // The channel is the device site id, the same value canShowForcedAd matches against
            // the configured channel list.
            ATSDK.setChannel(DeviceInfo.getSiteId())
            ATSDK.start()

        }
    }

    // 统一判断广告开关
    fun isAdEnabled(): Boolean {
        // 关闭就全部关闭
        if (UserSession.getInstance().getOnlineConfig().isCloseAd) return false
        // The remote close flag above takes precedence over the keys.
        return StringUtils.isNotEmpty("YOUR_TOPON_APP_ID") && StringUtils.isNotEmpty(adKey)
    }

    // 事件回调桥：仅激励相关
    fun notifyAdShown(adInfo: ATAdInfo?) {
        currentCallback?.onAdShown(adInfo)
    }

    // 事件回调桥：结果（激励）
    fun notifyOutcome(outcome: Outcome) {
        // The field is cleared before the call, so a callback that starts another video can
        // register again. A repeated notifyOutcome with no new registration reaches nobody.
        val cb = currentCallback
        currentCallback = null
        cb?.onOutcome(outcome)
    }

    /**
     * 广告被点击
     */
    fun notifyAdClicked(adInfo: ATAdInfo?, from: Activity?) {
        currentCallback?.onAdClicked(adInfo, from)
    }

    // 带延迟显示插屏
    fun showWithDelay(
        activity: Activity,
        delay: Long = 500L,
    ) {
        // A new helper is created for every call, and the delay defaults to 500 ms.
        InterstitialAdHelper().scheduleShowAd(activity, delay)
    }

    //filterRule
    override fun isAdFilter(
        aTAdInfo: ATAdInfo?,
        iatThirdPartyMaterial: IATThirdPartyMaterial?,
    ): Boolean {

        Logger.logVerbose("filterRule-->广告平台：${aTAdInfo?.networkFirmId}，广告源Id：${aTAdInfo?.adsourceId}，广告源类型：${aTAdInfo?.adSourceAdType}，价格类型：${aTAdInfo?.ecpmPrecision}，价格：${aTAdInfo?.ecpm},广告类型：${aTAdInfo?.format}")
        // Returning true tells the SDK to drop this ad. The decision rests only on adSourceAdType.
        if (isBlockedSourceType(aTAdInfo?.adSourceAdType)) {
            Logger.logInfo("filterRule-->已过滤广告源Id：${aTAdInfo?.adsourceId}，广告源类型：${aTAdInfo?.adSourceAdType}")
            return true
        }
        return false
    }

    // 统一触发视频广告入口
    fun startVideoActivity(
        context: Context?,
        callback: AdCallback?,
        taskIntercept: Boolean = false,
        scene: Int = 0,
    ) {
        // Every launch first cancels pending forced-ad work and recomputes the filter, so the
        // blocked types reflect the current count and flag.
        ForcedAdController.cancelForcedAd()
        if (context == null) {
            return
        }

        // With taskIntercept false and TaskManager asking to intercept, only the dialog shows. No
        // callback is stored and no activity starts.
        if (!taskIntercept) {
            if (TaskManager.shouldIntercept()) {
                TaskInterceptDialog(context).show()
                return
            }
        }

        // Any earlier callback is replaced without being notified.
        currentCallback = callback   // 注册当前 CallBack
        val intent = Intent(context, AdVideoActivity::class.java).apply {
            putExtra("taskIntercept", taskIntercept)
            putExtra("scene", scene)
            // NEW_TASK lets a non-Activity context start the activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }


    /**
     * 加载广告之前，根据强拉广状态和播放次数更新过滤条件
     */
    fun updateFilter() {
        val strong = MmkvStore.getBoolean("strong", false)
        val count = UserSession.getInstance().getVideoCount();
        val canShow = ForcedAdController.canShowForcedAd();
        // The list is cleared first, so every early return below leaves no source type blocked.
        blockedSourceTypes.clear()
        Logger.logVerbose("updateFilter-->是否支持强拉广：${canShow}，是否强拉广中：${strong}，播放次数：${count}")
        if (!canShow) {
            Logger.logInfo("updateFilter-->不支持")
            return
        }

        if (strong == true) {
            Logger.logInfo("updateFilter-->强拉广中")
            return
        }

        if (count >= 5) {
            Logger.logInfo("updateFilter-->大于等于5次了")
            return
        }

        // Example: a count of 0 or 1 blocks type 3, a count of 2 to 4 blocks type 1, and a count
        // of 5 or more returned above with nothing blocked.
        if (count < 2) {
            Logger.logInfo("updateFilter-->小于2次，屏蔽短广")
            blockedSourceTypes.add(3)

        } else if (count < 5) {
            Logger.logInfo("updateFilter-->小于5次，屏蔽长广")
            blockedSourceTypes.add(1)
        } else {
            Logger.logInfo("updateFilter-->其它未知")
        }
    }

}

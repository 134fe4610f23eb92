/*
 * Hosts a rewarded video ad. On start it reads mode flags from the intent, then either shows a
 * status message and returns (ads disabled, premium user, missing placement id) or arms a
 * 15-second timeout and shows or loads the auto-loading reward video. The load callbacks and the
 * inner RewardAdListener share the flags adStarted, playStarted and rewarded, which stop the ad
 * being shown twice and decide whether a reward counts. While registered, it watches activities
 * created in the application to keep the ad SDK's own screen. finish hands the reward result and
 * any stored error to AdManager.
 */
package com.privolin.ads.widgets

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView

import app.ads.AdManager
import app.ads.AppConfig
import app.ads.callback.Outcome
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import app.task.TaskManager
import ui.base.BaseActivity
import app.common.util.Logger
import app.common.util.StringUtils
import app.common.util.ToastUtils

import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener
import com.kwad.sdk.api.proxy.BaseProxyActivity
import com.qq.e.ads.ADActivity
import com.zero.liquor.educate.R

class AdVideoActivity : BaseActivity(), View.OnClickListener,
    ATRewardVideoAutoLoadListener, Application.ActivityLifecycleCallbacks {

    override fun getLayoutId(): Int = R.layout.activity_advideo

    /**
     * Both come from intent extras, and when either is true reportReward counts nothing.
     */
    private var taskInterceptMode = false
    private var strongMode = false
    /**
     * Guards reportReward so the total count rises at most once per activity instance, even though
     * onReward, onRewardedVideoAdClosed and the premium path can each call it.
     */
    private var rewardReported = false
    private var scene: Int = 0
    private var timeoutHandler: Handler? = null
    /**
     * Set only by showError with store true; finish passes it on and clears it.
     */
    private var pendingError: String? = null

    /**
     * adStarted stops onRewardVideoAutoLoaded from calling show again after a cached ad was shown,
     * and playStarted makes later play failures be ignored.
     */
    private var adStarted = false
    private var playStarted = false
    /**
     * The result finish reports; set by onReward, by the premium path, or by
     * onRewardedVideoAdClosed.
     */
    private var rewarded = false
    private var playClicked = false
    /**
     * Captured by onActivityCreated and passed to AdManager when playback starts.
     */
    private var adActivity: Activity? = null

    override fun initData(bundle: Bundle?) {
        taskInterceptMode = intent.getBooleanExtra("taskIntercept", taskInterceptMode)
        strongMode = intent.getBooleanExtra("isStrongMode", strongMode)
        scene = intent.getIntExtra("scene", scene)
        val json = AppContext.instance.getAppJson()
        findViewById<TextView>(R.id.btnCancel).setText("关闭")
        findViewById<TextView>(R.id.btnCancel).setOnClickListener(this)
        AppContext.instance.onEventWithValue("video", "click")
        AppContext.instance.onEvent(AppContext.instance.getAppJson().umVideo?.get(0))

        if (!AdManager.isAdEnabled()) {
            showError(json.adSupport)
            return
        }

        // Premium users outside task-intercept mode skip the ad and count as rewarded; outside
        // strong mode the reward and a play_video event with value 0.0 are reported at once.
        if (AppContext.instance.isPremium && !taskInterceptMode) {
            showError(json.adDevelop)
            rewarded = true
            if (!strongMode) {
                reportReward()
                val videoCount = UserSession.getInstance().incrementVideoCount()
                UserRepository.reportEvent("play_video", 0.0, videoCount, null)
            }
            return
        }

        // Registered before the placement check, so the early return below still relies on
        // onDestroy to unregister.
        application.registerActivityLifecycleCallbacks(this)
        showError(json.adLoading)
        val key = AppConfig.getInstance().rewardVideoPlacementId
        if (StringUtils.isNullOrEmpty(key)) {
            showError(json.adEmpty)
            return
        }

        // Stop waiting for the ad after 15 seconds
        timeoutHandler = Handler(Looper.getMainLooper())
        timeoutHandler?.postDelayed({ onTimeout() }, 15000L)
        // An ad that is already cached is shown at once. Otherwise loading is deferred by 100 ms
        // on the timeout's handler, which onDestroy clears, and the result arrives in
        // onRewardVideoAutoLoaded or onRewardVideoAutoLoadFail.
        if (ATRewardVideoAutoAd.isAdReady(key)) {
            adStarted = true
            ATRewardVideoAutoAd.show(this, key, RewardAdListener())
        } else {
            timeoutHandler?.postDelayed({ loadAd(key) }, 100)
        }
    }

    override fun finish() {
        super.finish()
        // Values are read and reset before notifying, so a second finish call reports false and no
        // error instead of repeating the first result.
        val result = rewarded
        val errMsg = pendingError
        rewarded = false
        pendingError = null
        val outcome = Outcome(result, result, errMsg)
        AdManager.notifyOutcome(outcome)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Only these two SDK activity types are kept, and a later one replaces the earlier
        // reference.
        if (activity is BaseProxyActivity) {
            adActivity = activity
        } else if (activity is ADActivity) {
            adActivity = activity
        }
    }

    override fun onClick(v: View?) {
        finish()
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onDestroy() {
        super.onDestroy()
        application.unregisterActivityLifecycleCallbacks(this)
        cancelTimeout()
    }

    override fun onRewardVideoAutoLoadFail(key: String?, error: AdError?) {
        cancelTimeout()
        // Stored so finish reports this load error.
        showError(error?.getFullErrorInfo(), true)
    }

    override fun onRewardVideoAutoLoaded(key: String?) {
        cancelTimeout()
        // Skipped if the screen is already closing or a cached ad is already showing.
        if (!isFinishing && !adStarted) {
            adStarted = true
            ATRewardVideoAutoAd.show(this, AppConfig.getInstance().rewardVideoPlacementId, RewardAdListener())
        }
    }

    inner class RewardAdListener : ATRewardVideoAutoEventListener() {

        override fun onReward(adInfo: ATAdInfo?) {
            Logger.logDebug("onReward-->,interceptMode:$taskInterceptMode,adInfo:$adInfo")
            rewarded = true
            reportReward()
        }

        override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
            adStarted = true
            playStarted = true
            // The toast with source type, network firm and source ID appears only when
            // isAdDisabled is set.
            if (AppContext.instance.isAdDisabled) {
                ToastUtils.showToast("广告类型：${info?.getAdSourceAdType()}，平台：${info?.getNetworkFirmId()}，ID：${info?.getAdsourceId()}")
            }
            AdManager.notifyAdClicked(info, adActivity)
            // Once playback starts, the 15-second timeout no longer applies.
            cancelTimeout()
            AppContext.instance.onEventWithValue("video", "show")
            AppContext.instance.onEvent(AppContext.instance.getAppJson().umVideo?.get(1))
            val count = UserSession.getInstance().incrementVideoCount()
            Logger.logDebug("VIDEO SHOW-->广告源ID：${info?.getAdsourceId()}，广告源Index：${info?.getAdsourceIndex()}，广告源类型：${info?.getAdSourceAdType()}，广告平台：${info?.getAdNetworkType()}，广告平台：${info?.getNetworkFirmId()}，统计次数：${count}")
            UserRepository.reportEvent("play_video", info?.getEcpm(), count, null)
        }

        override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {}

        override fun onRewardedVideoAdPlayFailed(error: AdError?, info: ATAdInfo?) {
            // A failure after playback began is ignored; only an earlier one replaces the status
            // text and is reported through finish.
            if (!playStarted) {
                cancelTimeout()
                showError(error?.getFullErrorInfo(), true)
            }
        }

        override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
            if (!rewarded) {
                // Closing without onReward still grants the reward unless the source type is 1:
                // type 0 or a null info closes with rewarded true, type 1 closes with false.
                if (info?.getAdSourceAdType() != 1) {
                    rewarded = true
                    reportReward()
                }
            }
            AppContext.instance.onEventWithValue("video", "reward")
            AppContext.instance.onEvent(AppContext.instance.getAppJson().umVideo?.get(2))
            // finish runs after the reward decision so the Outcome carries it.
            finish()
        }

        override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
            playClicked = true
            AdManager.notifyAdShown(info)
            info?.let {
                TaskManager.updateTime(it.getNetworkFirmId())
            }
        }

        override fun onDeeplinkCallback(adInfo: ATAdInfo?, success: Boolean) {
            super.onDeeplinkCallback(adInfo, success)
        }

        override fun onDownloadConfirm(context: Context?, info: ATAdInfo?, confirmInfo: ATNetworkConfirmInfo?) {
            super.onDownloadConfirm(context, info, confirmInfo)
        }
    }

    private fun showError(message: String?, store: Boolean = false) {
        // The layout must contain a TextView with this id from the kwad SDK's R class.
        val textView = findViewById<TextView>(com.kwad.sdk.R.id.message)
        textView.setText(message)
        textView.movementMethod = ScrollingMovementMethod.getInstance()
        if (store) {
            pendingError = message
        }
    }

    /**
     * Only changes the text; the screen stays open and nothing is stored for finish.
     */
    private fun onTimeout() {
        showError("time out")
    }

    private fun loadAd(key: String?) {
        // The placement key goes in as a one-element array with this activity as load listener.
        ATRewardVideoAutoAd.init(this, arrayOf(key), this)
    }

    /**
     * Increments the total count at most once, and never in task-intercept or strong mode.
     */
    fun reportReward() {
        Logger.logDebug("reportReward-->isTaskInterceptMode:$taskInterceptMode,isStrongMode:$strongMode")
        if (taskInterceptMode || strongMode) return
        if (rewardReported) return
        rewardReported = true
        UserSession.getInstance().incrementTotalCount()
    }

    fun cancelTimeout() {
        // Passing null drops every pending callback on the handler, so the timeout and a deferred
        // loadAd that has not yet run are both removed.
        timeoutHandler?.removeCallbacksAndMessages(null)
        timeoutHandler?.removeMessages(0)
    }
}

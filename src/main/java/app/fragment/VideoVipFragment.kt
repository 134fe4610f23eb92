/*
 * Base for VIP pages that play a muted, looping background video and unlock VIP through a video ad
 * started by AdManager. scheduleAutoPlay can post a delayed unlockVip. unlockVip cancels that
 * pending post, logs events, opens the ad and, on a valid outcome, increments the session count
 * and calls onVipUnlocked for subclasses. The player follows the fragment's pause and resume and
 * is released in onDestroy, together with any pending handler callback.
 */
package app.fragment

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.callback.Outcome
import app.common.util.CommonUtils
import app.common.util.Logger
import app.common.util.StringUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import ui.base.BaseFragment
import com.anythink.core.api.ATAdInfo
import com.player.VideoPlayer
import app.common.util.CommonUtils.parseIntOrZero

abstract class VideoVipFragment : BaseFragment() {
    private var videoPlayer: VideoPlayer? = null
    private var handler: Handler? = null
    /**
     * Path from the last showVideo call; a later call with an equal path does nothing.
     */
    private var lastPath: String? = ""

    // Starts the unlock flow after the configured delay (seconds) while the current count is zero
    fun scheduleAutoPlay() {
        val current = UserSession.getInstance().getCurrentCount()
        // A value that cannot be parsed becomes 0 and turns auto-start off; a value of "5" waits
        // 5000 ms.
        val delay = UserSession.getInstance().getOnlineConfig().auto_play_video.parseIntOrZero()
        if (current == 0 && delay > 0) {
            // myLooper() must be non-null, so this has to be called on a thread with a looper,
            // such as the main thread from initView.
            handler = Handler(Looper.myLooper()!!)
            handler?.postDelayed({ this.unlockVip() }, (delay * 1000).toLong())
        }
    }

    fun unlockVip() {
        // Clearing the pending post first means a manual click cancels the auto-start, so
        // unlockVip cannot run twice from one schedule.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        val app: AppContext = AppContext.instance
        app.onEventWithValue("vip", "click")
        val umVip = app.getAppJson().umVip
        // Logs the second entry of umVip; a null list passes null.
        app.onEvent(umVip?.get(1))
        AdManager.startVideoActivity(getContext(), object : AdCallback() {
            override fun onOutcome(outcome: Outcome) {
                ToastUtils.clear()
                // Only a valid outcome counts as an unlock; any other outcome shows the configured
                // error text.
                if (outcome.isValid) {
                    UserSession.getInstance().incrementCurrent()
                    this@VideoVipFragment.onVipUnlocked()
                } else {
                    val superConfig1 = AppContext.instance.getConfig().superConfig1
                    ToastUtils.showToast(superConfig1?.error)
                }
            }

            // Picks the tip text by the position of the configured unlock style
            override fun onAdClicked(ad: ATAdInfo?, activity: Activity?) {
                val type = UserSession.getInstance().getOnlineConfig().unlock_vip_conf
                val unlockStyles: List<String?>? = AppContext.instance.getConfig().unlockStyle
                val tips = AppContext.instance.getConfig().tips
                if (StringUtils.isNotEmpty(type)) {
                    // For example, a type that matches the entry at index 3 shows vipJM. A type
                    // that is not in the list, or a null list, gives -1 and falls through to
                    // tips.vip.
                    val index: Int = unlockStyles?.indexOfFirst({ it -> TextUtils.equals(it, type) }) ?: -1
                    if (2 == index || 4 == index) {
                        ToastUtils.showWindowToastView(activity, tips?.vipWa)
                    } else if (3 == index) {
                        ToastUtils.showWindowToastView(activity, tips?.vipJM)
                    } else if (5 == index) {
                        ToastUtils.showWindowToastView(activity, tips?.vipEh)
                    } else {
                        ToastUtils.showWindowToastView(activity, tips?.vip)
                    }
                } else {
                    ToastUtils.showWindowToastView(activity, tips?.vip)
                }
            }
        })
        // This event is reported right after the ad is started, before any outcome arrives.
        UserRepository.reportEvent("receive_vip")
    }

    open fun showVideo(videoPlayer: VideoPlayer?, path: String?) {
        if (!StringUtils.equalsSafe(this.lastPath, path)) {
            Logger.logDebug("showVideo-->path:" + path)
            // The path is saved before the empty check, so an empty path is remembered and the
            // player is left unstarted.
            this.lastPath = path
            this.videoPlayer = videoPlayer
            if (StringUtils.isNullOrEmpty(path)) {
                return
            }
            this.videoPlayer?.setLoop(true)
            this.videoPlayer?.setSoundMute(true)
            // The "http" prefix also covers https. Any other path is opened from the host
            // activity's assets, which requires the fragment to be attached.
            if (path!!.startsWith("http")) {
                this.videoPlayer?.setDataSource(Uri.parse(path))
            } else {
                val assetFileDescriptor: AssetFileDescriptor =
                    getHostActivity()!!.getResources().getAssets().openFd(path)
                this.videoPlayer?.setDataSource(assetFileDescriptor)
            }
            this.videoPlayer?.start()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        this.videoPlayer?.release()
        // Removes a pending auto-start so that unlockVip cannot run after the fragment is
        // destroyed.
        this.handler?.removeCallbacksAndMessages(null)
        this.handler = null
    }

    override fun onPause() {
        super.onPause()
        this.videoPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        this.videoPlayer?.resume()
    }

    /**
     * Does nothing by default; subclasses override it to react to a counted unlock.
     */
    open fun onVipUnlocked(){

    }
}

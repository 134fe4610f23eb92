/*
 * Base listener for ad events: the shown and clicked hooks default to no-ops, while subclasses
 * must implement onOutcome.
 */
package app.ads.callback

import android.app.Activity
import com.anythink.core.api.ATAdInfo

abstract class AdCallback {
    /** 广告展示完全成功时回调 */
    open fun onAdShown(adInfo: ATAdInfo?) {   }

    /** 广告被点击时回调 */
    open fun onAdClicked(adInfo: ATAdInfo?, activity: Activity?) { }

    /** 必须处理的播放/奖励结果 */
    abstract fun onOutcome(outcome: Outcome)
}

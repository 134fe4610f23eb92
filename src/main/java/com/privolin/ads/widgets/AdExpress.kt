/*
 * Shows one TopOn native ad inside a ConstraintLayout. loadExpressAd checks the ad switches and
 * the placement id, then requests an ad of the given size, with this view registered as the
 * loader's listener. On load, the inflated placeholder is replaced by a single ad view pinned to
 * the top. The ad is destroyed when the view leaves the window.
 */
package com.privolin.ads.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ads.AdManager
import app.ads.callback.AdCallback
import app.ads.AppConfig
import app.core.AppContext
import app.common.util.Logger
import app.common.util.ScreenUtils
import app.common.util.StringUtils
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.ATNativePrepareExInfo
import com.anythink.nativead.api.NativeAd
import com.zero.liquor.educate.R

class AdExpress : ConstraintLayout, ATNativeNetworkListener {
    /**
     * Replaced on every loadExpressAd call; onNativeAdLoaded reads the ad from whichever loader is
     * current.
     */
    private var adLoader: ATNative? = null
    /**
     * The ad on screen. While it is non-null, later load callbacks are ignored; destroyNativeAd
     * clears it so another ad can be shown.
     */
    private var nativeAd: NativeAd? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Inflates widget_express as placeholder content, which onNativeAdLoaded removes with
        // removeAllViews.
        LayoutInflater.from(context).inflate(R.layout.widget_express, this)
    }

    /**
     * 加载模版广告
     */
    fun loadExpressAd(
        width: Int = ScreenUtils.getScreenWidth(),
        height: Int = 0,
        adCallback: AdCallback? = null,
    ) {
        val appJson = AppContext.instance.getAppJson()

        // Three guards each log a text from the app JSON and stop the request: ads disabled, a
        // premium user, or an empty native placement id.
        if (!AdManager.isAdEnabled()) {
            logExpressMessage(appJson.adSupport)
            return
        }

        if (AppContext.instance.isPremium) {
            logExpressMessage(appJson.adDevelop)
            return
        }

        val pointId = AppConfig.getInstance().nativePlacementId
        if (StringUtils.isNullOrEmpty(pointId)) {
            logExpressMessage(appJson.adEmpty)
            return
        }

        //TopOn广告配置信息
        val extMap: MutableMap<String, Any> = HashMap<String, Any>()
        // WRAP_CONTENT asks for a wrap-content height. A height of zero or less also becomes it,
        // and only a positive height is passed as it is.
        extMap.put("gdtad_height", LayoutParams.WRAP_CONTENT)
        // Width defaults to the full screen width when the caller gives none.
        extMap.put("key_width", width)
        extMap.put("key_height", if (height > 0) height else LayoutParams.WRAP_CONTENT)

        // Passing this view as the listener routes results to onNativeAdLoaded and
        // onNativeAdLoadFail.
        adLoader = ATNative(context, pointId, this@AdExpress)
        adLoader!!.setLocalExtra(extMap)
        adLoader!!.makeAdRequest()
    }

    private fun logExpressMessage(msg: String?) {
        Logger.logError("Express：$msg")
    }

    fun destroyNativeAd() {
        // Does nothing when no ad is held; setting nativeAd to null lets a later load show a new
        // ad.
        if (nativeAd != null) {
            nativeAd!!.destory()
            nativeAd = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyNativeAd()
    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        logExpressMessage(adError?.getFullErrorInfo())
    }

    override fun onNativeAdLoaded() {
        if (nativeAd == null) {
            removeAllViews()
            nativeAd = adLoader?.getNativeAd()
            if (nativeAd != null) {
                // The impression is recorded by hand right after the ad is taken from the loader
                // and before it is laid out.
                nativeAd!!.manualImpressionTrack()
                val atNativeAdView = ATNativeAdView(context)
                val prepareInfo = ATNativePrepareExInfo()
                addView(atNativeAdView)
                val mParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                // PARENT_ID places the ad at the top and centres it across the width.
                mParams.topToTop = LayoutParams.PARENT_ID
                mParams.leftToLeft = LayoutParams.PARENT_ID
                mParams.rightToRight = LayoutParams.PARENT_ID
                atNativeAdView.setLayoutParams(mParams)

                //信息流样式相关
                if (nativeAd!!.isNativeExpress()) {
                    nativeAd!!.renderAdContainer(atNativeAdView, null)
                }

                //信息流样式相关
                nativeAd!!.prepare(atNativeAdView, prepareInfo)

                //DisLike 回调接口
                nativeAd!!.setDislikeCallbackListener(object : ATNativeDislikeListener() {
                    // The close button only logs; the ad view stays in place.
                    override fun onAdCloseButtonClick(atNativeAdView: ATNativeAdView, atAdInfo: ATAdInfo) {
                        logExpressMessage("close")
                    }
                })
            } else {
                logExpressMessage("unknown")
            }
        }
    }
}

// Stand-in for the ad SDK's NativeAd: a loaded stand-in native ad. It renders a plain text
// saying it is an ad, with a close mark that tells the dislike listener.
package com.anythink.nativead.api

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.anythink.core.api.ATAdInfo

class NativeAd internal constructor(
    private val context: Context,
    private val adInfo: ATAdInfo,
    private val localExtra: Map<String, Any>,
) {
    private var container: ATNativeAdView? = null
    private var dislikeListener: ATNativeDislikeListener? = null
    private var destroyed = false
    var impressions = 0
        private set

    /** The stand-in renders its own view, as an express ad does. */
    fun isNativeExpress(): Boolean = true

    /** Renders the ad into [view]; the stand-in has no use for the app's own ad view. */
    fun renderAdContainer(view: ATNativeAdView, selfRenderView: View?) {
        if (destroyed) return
        val width = localExtra["key_width"] as? Int ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val height = localExtra["key_height"] as? Int ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val content = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(TextView(context).apply { text = "Ad" })
            addView(TextView(context).apply {
                text = " ×"
                setOnClickListener { dislikeListener?.onAdCloseButtonClick(view, adInfo) }
            })
        }
        view.removeAllViews()
        view.addView(content, ViewGroup.LayoutParams(width, height))
        container = view
    }

    /** Binds the ad to [view], rendering it there if that was not done yet. */
    fun prepare(view: ATNativeAdView, info: ATNativePrepareInfo) {
        if (container !== view) renderAdContainer(view, null)
    }

    fun setDislikeCallbackListener(listener: ATNativeDislikeListener) {
        dislikeListener = listener
    }

    fun manualImpressionTrack() {
        impressions++
        Log.i("NativeAd", "impression $impressions of $adInfo")
    }

    /** Removes the rendered ad; a destroyed ad renders no more. */
    fun destory() {
        destroyed = true
        container?.removeAllViews()
        container = null
        dislikeListener = null
    }
}

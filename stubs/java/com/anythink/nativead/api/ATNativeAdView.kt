// Stand-in for the ad SDK's ATNativeAdView: the container a native ad renders into.
package com.anythink.nativead.api

import android.content.Context
import android.widget.FrameLayout

class ATNativeAdView(context: Context) : FrameLayout(context)

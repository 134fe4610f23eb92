// Stand-in for the ad SDK's ATNativePrepareInfo and ATNativePrepareExInfo: what the app hands
// NativeAd.prepare about its own ad views. The app hands none, so they carry nothing.
package com.anythink.nativead.api

open class ATNativePrepareInfo

class ATNativePrepareExInfo : ATNativePrepareInfo()

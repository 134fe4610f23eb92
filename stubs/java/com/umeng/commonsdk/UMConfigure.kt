// Stand-in for the analytics SDK's UMConfigure: keeps the keys it is configured with. There is
// no OAID on this device, so getOaid answers null.
package com.umeng.commonsdk

import android.content.Context
import com.umeng.commonsdk.listener.OnGetOaidListener

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var deviceType = 0
        private set
    var pushSecret: String? = null
        private set
    var initialized = false
        private set

    fun preInit(context: Context, appKey: String?, channel: String?) {
        this.appKey = appKey
        this.channel = channel
    }

    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        preInit(context, appKey, channel)
        this.deviceType = deviceType
        this.pushSecret = pushSecret
        initialized = true
    }

    fun getOaid(context: Context?, listener: OnGetOaidListener) {
        listener.onGetOaid(null)
    }
}

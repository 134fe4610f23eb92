/*
 * Asks the Umeng SDK for the OAID on Android O and later, saves any result through DeviceInfo, and
 * reports it to the listener; older versions report null at once. notifyResult clears both the
 * listener and the timeout handler, so only the first of the SDK callback or the 5-second timeout
 * is delivered, and later calls do nothing.
 */
package app.network

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.common.util.DeviceInfo
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.listener.OnGetOaidListener

class OaidFetcher {
    private var listener: OnGetOaidListener? = null

    private var timeoutHandler: Handler? = null

    fun requestOaid(context: Context?, listener: OnGetOaidListener?) {
        this.listener = listener

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            UMConfigure.getOaid(context) { oaid: String? ->
                DeviceInfo.saveOaid(oaid)
                notifyResult(oaid)
            }
        } else {
            notifyResult(null)
        }
        // 5秒内未取得OAID则以null回调
        timeoutHandler = Handler(Looper.myLooper()!!)
        timeoutHandler!!.postDelayed({ this.notifyResult(null) }, 5000)
    }

    private fun notifyResult(oaid: String?) {
        if (timeoutHandler != null) {
            timeoutHandler!!.removeCallbacksAndMessages(null)
            timeoutHandler = null
        }
        if (listener != null) {
            val callback = listener!!
            listener = null
            callback.onGetOaid(oaid)
        }
    }
}

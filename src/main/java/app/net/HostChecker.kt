/*
 * Finds a working API host on a background thread by probing the candidate list from the app JSON
 * in order, with one blocking OkHttp GET per host. The first host that passes is stored through
 * ApiHost.setHost and reported with onResult(true); if every host fails, onResult(false) is sent.
 * Listener callbacks run on this worker thread, so UI code has to switch threads itself. Begin
 * with start(), since calling run() directly would block the caller.
 */
package app.net

import app.common.util.Logger
import app.core.AppContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.Proxy
import java.util.concurrent.TimeUnit

class HostChecker(private val listener: HostCheckListener?) : Thread() {
    private val baseUrl: String? = AppContext.instance.getAppJson().host
    private lateinit var mHosts: List<String>
    /**
     * Starts at -1 so that the first increment in tryNextHost probes index 0.
     */
    private var currentIndex = -1
    private var client: OkHttpClient? = null

    /**
     * Built once and shared by all probes; the 3-second timeouts limit how long each attempt can
     * take.
     */
    fun getClient(): OkHttpClient {
        if (this.client == null) {
            this.client = OkHttpClient.Builder().apply {
                writeTimeout(3, TimeUnit.SECONDS)
                readTimeout(3, TimeUnit.SECONDS)
                connectTimeout(3, TimeUnit.SECONDS)
                retryOnConnectionFailure(true)
                proxy(Proxy.NO_PROXY)
            }.build()
        }
        return this.client!!
    }

    interface HostCheckListener {
        fun onProgress(total: Int, index: Int)
        fun onResult(success: Boolean)
    }

    override fun run() {
        super.run()
        mHosts = AppContext.instance.getAppJson().hosts!!
        tryNextHost()
    }

    /**
     * Recurses once per failed host. With 3 hosts where only the third works, indices 0 and 1 fail
     * and index 2 is stored; an empty list reports false straight away.
     */
    fun tryNextHost() {
        currentIndex++
        if (currentIndex >= mHosts.size) {
            notifyResult(false)
            return
        }

        val host = mHosts[currentIndex]
        Logger.logDebug("start-->index:$currentIndex,host:$host"+",thread:"+Thread.currentThread().name)
        listener?.onProgress(mHosts.size, currentIndex)

        //测试host是否可用
        if (checkHost(host).first) {
            ApiHost.getInstance().setHost(host)
            notifyResult(true)
        } else {
            tryNextHost()
        }
    }

    fun checkHost(host: String): Pair<Boolean, String> {
        // baseUrl is a format pattern, and the candidate host fills its specifier.
        val url = String.format(baseUrl!!, host)
        return try {
            val response = getClient().newCall(Request.Builder().url(url).get().build()).execute()
            if (response == null) return Pair(false, "")
            val body = response.body?.string() ?: ""
            val code = response.code
            val successful = response.isSuccessful
            Logger.logDebug(
                "checked-->url：${url},"
                        + "code:${code},successful:${successful},body:$body"+",thread:"+Thread.currentThread().name
            )
            // A body that contains the host name counts as a failure even with a 2xx code;
            // otherwise the result follows isSuccessful.
            return if (body.contains(host)) Pair(false, body) else if (successful) Pair(true, "success") else Pair(false, body)
        } catch (e: Throwable) {
            Logger.logError("checked-->url：${url},"
                    + "error:${e.message}"+",thread:"+Thread.currentThread().name)
            return Pair(false, e.message ?: "")
        }
    }

    fun notifyResult(result: Boolean) {
        listener?.onResult(result)
    }
}

/*
 * Holds the API server host chosen by HostChecker, cached in memory and stored under "api" so it
 * survives restarts; getBaseUrl builds the request root from it.
 */
package app.net

import app.common.util.MmkvStore
import app.common.util.StringUtils

class ApiHost {
    private var host: String? = ""

    companion object {
        private var instance: ApiHost? = null
        fun getInstance(): ApiHost {
            synchronized(ApiHost::class.java) {
                if (instance == null) instance = ApiHost()
            }
            return instance!!
        }
    }

    fun getHost(): String {
        // Falls back to the stored value when the cache is empty, and returns "" rather than null
        // when neither copy has a host.
        if (StringUtils.isNullOrEmpty(this.host)) this.host = MmkvStore.getString("api", "")
        if (StringUtils.isNullOrEmpty(this.host)) return ""
        return this.host!!
    }

    fun getBaseUrl(): String {
        return "http://" + this.getHost() + "/api/"
    }

    fun isHostSet(): Boolean {
        return StringUtils.isNotEmpty(this.getHost())
    }

    fun setHost(host: String) {
        this.host = host
        MmkvStore.putString("api", host)
    }
}

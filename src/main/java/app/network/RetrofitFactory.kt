/*
 * Builds Retrofit instances with RxJava2 call adapters, Gson conversion and a client from the
 * OkClient singleton, and assembles the shared map of device and session parameters. Each
 * createRetrofit call makes a new Retrofit, while the underlying OkHttp builder is shared; the
 * timeout defaults to timeOut seconds. commonParams builds a fresh map on every read, so it
 * reflects the current channel, OAID and login state.
 */
package app.network

import android.os.Build
import app.common.util.DeviceInfo
import app.common.util.StringUtils
import app.core.UserSession
import app.net.ApiHost
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap

/**
 * Retrofit 工厂
 *
 * 创建和管理Retrofit网络客户端实例
 * 负责构建通用请求参数
 */
object RetrofitFactory {
    /** 请求超时时间（秒） */
    var timeOut = 20

    /**
     * 构建通用请求参数
     *
     * 包含包名、设备信息、用户会话信息等
     *
     * @return 通用参数Map
     */
    val commonParams: HashMap<String, String>
        get() {
            val map = HashMap<String, String>()
            map["package_name"] = DeviceInfo.getPackageName()
            map["app_name"] = DeviceInfo.getAppName()
            map["device_id"] = DeviceInfo.getDeviceId()
            map["equipment"] = DeviceInfo.getAndroidId()
            map["app_version"] = DeviceInfo.getVersionCode().toString()
            val model = Build.MODEL
            val brand = Build.BRAND
            // The brand is left out when the model already contains it, and the check is
            // case-sensitive. For example, model "Pixel 7" with brand "google" gives "google Pixel
            // 7" followed by the release string, while model "Redmi Note" with brand "Redmi" gives
            // "Redmi Note" followed by the release.
            map["sys_version"] = if (model.contains(brand)) Build.MODEL + " " +
                    Build.VERSION.RELEASE else Build.BRAND + " " + Build.MODEL + " " +
                    Build.VERSION.RELEASE
            // Channel fields and the OAID are added only when they are non-empty, and loadChannel
            // is called again on each read.
            if (StringUtils.isNotEmpty(DeviceInfo.loadChannel().site_id)) {
                map["site_id"] = DeviceInfo.loadChannel().site_id!!
            }
            if (StringUtils.isNotEmpty(DeviceInfo.loadChannel().soft_id)) {
                map["soft_id"] = DeviceInfo.loadChannel().soft_id!!
            }
            val oaid = DeviceInfo.getOaid()
            if (StringUtils.isNotEmpty(oaid)) {
                map["oaid"] = oaid!!
            }

            // Null and empty token or user id values are skipped, so requests made while logged
            // out carry no session keys.
            val token = UserSession.getInstance().getToken()
            if (token != null && StringUtils.isNotEmpty(token)) {
                map["login_token"] = token
            }
            val userId = UserSession.getInstance().getUserId()
            if (userId != null && StringUtils.isNotEmpty(userId)) {
                map["userid"] = userId
            }
            return map
        }

    /** 创建默认Retrofit实例（使用默认Base URL） */
    fun createDefaultRetrofit(): Retrofit {
        return createRetrofit(ApiHost.getInstance().getBaseUrl())
    }

    /**
     * 创建Retrofit实例
     *
     * @param host Base URL
     * @return 新的Retrofit实例
     */
    fun createRetrofit(host: String): Retrofit {
        return createRetrofit(host, timeOut)
    }

    /**
     * 创建配置指定超时时间的Retrofit实例
     *
     * 使用OkClient单例获取OkHttpClient，并配置指定超时时间
     *
     * @param host Base URL
     * @param timeOut 超时时间（秒）
     * @return 新的Retrofit实例
     */
    fun createRetrofit(host: String, timeOut: Int): Retrofit {
        val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        // Retrofit rejects malformed base URLs and requires a trailing slash when the URL has path
        // segments, throwing IllegalArgumentException otherwise.
        retrofitBuilder.baseUrl(host)
        val okClient: OkHttpClient = OkClient.getOrCreate().getClient(timeOut)
        retrofitBuilder.client(okClient)
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
        return retrofitBuilder.build()
    }
}

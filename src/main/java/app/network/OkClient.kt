/*
 * Holds one shared OkHttpClient.Builder, set up with retry on connection failure, no proxy and
 * three interceptors, and builds clients from it with a per-call timeout. Interceptors run in the
 * order they are added: logging outermost, then the error converter, then the method handler, so
 * the 499 responses made by ErrorInterceptor are still logged. getClient sets the timeouts on the
 * shared builder itself, so each call also changes them for later builds.
 */
package app.network

import app.interceptor.ErrorInterceptor
import app.interceptor.LoggingInterceptor
import app.interceptor.MethodInterceptor
import okhttp3.OkHttpClient
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * OkHttp 客户端单例
 *
 * 管理OkHttpClient实例，配置超时、拦截器和Builder
 * 支持运行时动态调整超时时间
 */
class OkClient {
    private var builder: OkHttpClient.Builder? = null

    init {
        initBuilder()
    }

    /** 初始化OkHttpClient.Builder，配置超时和拦截器 */
    fun initBuilder() {
        builder = OkHttpClient.Builder()
            .writeTimeout(RetrofitFactory.timeOut.toLong(), TimeUnit.SECONDS)
            .readTimeout(RetrofitFactory.timeOut.toLong(), TimeUnit.SECONDS)
            .connectTimeout(RetrofitFactory.timeOut.toLong(), TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(LoggingInterceptor())
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(MethodInterceptor())
            .proxy(Proxy.NO_PROXY)
    }

    /**
     * 获取配置了指定超时时间的OkHttpClient实例
     *
     * @param timeOut 超时时间（秒）
     * @return 配置好超时时间的OkHttpClient
     */
    fun getClient(timeOut: Int): OkHttpClient {
        if (builder == null) {
            initBuilder()
        }
        return builder!!.writeTimeout(timeOut.toLong(), TimeUnit.SECONDS)
            .readTimeout(timeOut.toLong(), TimeUnit.SECONDS)
            .connectTimeout(timeOut.toLong(), TimeUnit.SECONDS)
            .build()
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: OkClient? = null

        /** 获取OkClient单例，双重检查锁定 */
        fun getOrCreate(): OkClient {
            var c = instance
            if (c == null) {
                synchronized(this) {
                    c = instance
                    if (c == null) {
                        c = OkClient()
                        instance = c
                    }
                }
            }
            return c!!
        }
    }
}

package app.interceptor

import app.net.sign.FormSignInterceptor
import app.net.sign.PassthroughInterceptor
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 请求方式拦截器
 * 根据请求方式处理请求
 * GET请求：发送原请求
 * POST请求：添加签名参数
 */
class MethodInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return when (request.method) {
            "GET" -> {
                // 处理结果不使用，仍发送原请求
                PassthroughInterceptor().intercept(request)
                chain.proceed(request)
            }
            "POST" -> {
                // POST请求使用签名拦截器
                // POST requests are sent in their signed form; other methods are not signed.
                val signedRequest = FormSignInterceptor().intercept(request)
                chain.proceed(signedRequest)
            }
            else -> {
                // 其他请求方式直接放行
                chain.proceed(request)
            }
        }
    }
}

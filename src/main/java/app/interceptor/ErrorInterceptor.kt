package app.interceptor

import app.common.util.Logger
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import java.net.ConnectException
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * 错误拦截器
 *
 * 捕获网络请求中的异常，转换为错误码499的自定义响应
 * 避免网络异常导致应用崩溃，返回自定义错误消息
 */
class ErrorInterceptor : Interceptor {
    private fun buildTextBody(text: String): ResponseBody {
        return text.toByteArray().toResponseBody("text/plain".toMediaType())
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        try {
            // Only Exception subclasses are caught here; Errors still propagate to the caller.
            return chain.proceed(request)
        } catch (e: Exception) {
            val errorMessage: String

            when (e) {
                is SocketTimeoutException -> {
                    // The timeout kind is guessed from the message text. A message containing
                    // "connect" is labelled a connection timeout, and anything else, including a
                    // null message, is labelled a read timeout.
                    errorMessage =
                        "请求超时: ${e.message}\n超时类型: ${if (e.message?.contains("connect") == true) "连接" else "读取"}，请重试"
                }

                is ConnectException -> {
                    errorMessage = "无法连接到服务器: ${e.message}，请重试"
                }

                is SSLHandshakeException -> {
                    errorMessage = "安全连接失败: ${e.message}，请重试"
                }

                else -> {
                    errorMessage = "网络错误: ${e.message}，请重试"
                }
            }

            // 连接本地地址失败时记录日志
            if (e.message?.contains("127.0.0.1") == true) {
                Logger.logDebug("接口连接失败，轮询域名")
            }

            // 返回错误响应，包含错误码信息
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1) // 使用常用的 HTTP 协议版本
                .code(499) // 使用自定义错误码，表示网络错误
                .message(errorMessage)
                .body(buildTextBody(errorMessage))
                .build()
        }
    }
}

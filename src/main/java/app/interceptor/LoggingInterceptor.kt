package app.interceptor

import app.common.util.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 网络请求日志拦截器
 *
 * 记录请求URL、方法、响应状态、响应体（自动解码Unicode）
 * 用于调试和网络请求监控
 */
class LoggingInterceptor : Interceptor {
    private fun decodeUnicode(str: String?): String? {
        if (str == null) {
            return null
        }
        val sb = StringBuffer()
        var i = 0
        val len = str.length
        while (i < len) {
            if (str[i] == '\\') {
                if (i < len - 5 && (str[i + 1] == 'u' || str[i + 1] == 'U')) {
                    try {
                        val code = str.substring(i + 2, i + 6).toInt(16)
                        sb.append(code.toChar())
                        // Together with the i++ below this skips all six characters of the escape.
                        i += 5 // 跳过已处理的 \uXXXX
                    } catch (e: NumberFormatException) {
                        // 解析失败，保持原样
                        sb.append(str[i])
                    }
                } else {
                    sb.append(str[i])
                }
            } else {
                sb.append(str[i])
            }
            i++
        }
        return sb.toString()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Logger.logDebug("url       =  : " + request.url)
        Logger.logDebug("method    =  : " + request.method)
        Logger.logDebug("code      =  : " + response.code)
        Logger.logDebug("message   =  : " + response.message)
        val body = response.body
        return if (body != null) {
            // Bodies without a content type are not logged and are passed through unread.
            if (body.contentType() != null) {
                val contentType = body.contentType()
                // string() consumes the one-shot body, so it must be replaced below or callers
                // would read an empty stream.
                val data = body.string()
                Logger.logDebug("body      =  : " + decodeUnicode(data))
                // 响应体已被读取，需重新构建
                val responseBody = ResponseBody.create(contentType, data)
                response.newBuilder().body(responseBody).build()
            } else {
                response
            }
        } else {
            response
        }
    }
}

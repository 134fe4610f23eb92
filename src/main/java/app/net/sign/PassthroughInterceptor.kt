package app.net.sign

import okhttp3.Request

/**
 * GET 请求处理：GET requests carry no signature, so the request is returned unchanged.
 */
class PassthroughInterceptor {
    fun intercept(request: Request): Request = request
}

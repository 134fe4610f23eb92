package app.net.sign

import app.network.Md5
import app.network.RetrofitFactory
import okhttp3.FormBody
import okhttp3.Request

/**
 * 表单签名：adds RetrofitFactory.commonParams to a form post and signs it.
 *
 * Signature rule (stubs/server/ApiServer.java checks the same): every field except "sign", sorted
 * by name, written as name=value (decoded values) and joined with '&'; sign = Md5.md5 of that text.
 * A field the request already holds is kept over a common parameter of the same name.
 */
class FormSignInterceptor {
    fun intercept(request: Request): Request {
        val body = request.body as? FormBody ?: return request
        val params = sortedMapOf<String, String>()
        params.putAll(RetrofitFactory.commonParams)
        for (i in 0 until body.size) params[body.name(i)] = body.value(i)
        val form = FormBody.Builder()
        params.forEach { (k, v) -> form.add(k, v) }
        form.add("sign", Md5.md5(params.entries.joinToString("&") { "${it.key}=${it.value}" }))
        return request.newBuilder().method(request.method, form.build()).build()
    }
}

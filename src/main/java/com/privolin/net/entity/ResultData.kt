/*
 * Wraps one response payload with its status code and message; only code 1 counts as success.
 */
package com.privolin.net.entity

import android.text.TextUtils

data class ResultData<T>(
    var data: T? = null,
    var code: Int = 0,
    var message: String? = null
) {
    fun error(): String {
        return if (TextUtils.isEmpty(message)) "" else message!!
    }

    val isSuccess: Boolean
        get() = code == 1
}

/*
 * Response wrapper with code, message and info, succeeding only on code 200.
 */
package com.privolin.entity

data class Location(
    var code: Int? = null,
    var msg: String? = null,
    var ipdata: LocationInfo? = null,
) {
    // 请求是否成功
    fun isSuccess(): Boolean {
        return code == 200
    }

}

/*
 * Response with a status and a list of location entries.
 */
package com.privolin.entity

import android.text.TextUtils

data class LocationBD(
    var status: String? = null,
    var data: List<LocationBDInfo>? = null,
) {

    // 请求是否成功
    fun isSuccess(): Boolean {
        // Succeeds only on status "0"; a null status fails.
        return TextUtils.equals(status, "0")
    }

}

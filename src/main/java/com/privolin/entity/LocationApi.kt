/*
 * Location response carrying status, country, city and region name.
 */
package com.privolin.entity

import android.text.TextUtils

data class LocationApi(
    var status: String? = null,
    var country: String? = null,
    var city: String? = null,
    var regionName: String? = null,
) {

    // 请求是否成功
    fun isSuccess(): Boolean {
        // TextUtils.equals gives false rather than throwing when status is null.
        return TextUtils.equals(status, "success")
    }

}

/*
 * Holds online parameters as strings with string defaults such as "-1", "6", "3" and "10".
 * isCloseAd turns close_ad into a Boolean that is true only for "1".
 */
package com.privolin.entity

import app.common.util.StringUtils

/**
 * 在线参数
 *
 */
data class OnlineConfig(
    var delay_unlock_vip: String = "-1",

    var unlock_vip_num: String = "6",

    var popup_cpm_num: String = "3",

    var auto_play_video: String = "10",

    var vip_cover: String? = null,

    var limit_package: MutableList<String>? = null,

    var startup_page_conf: String = "",

    var unlock_vip_conf: String = "",

    var product_type: String = "",

    /**
     * 是否关闭广告，"1" 表示关闭
     */
    var close_ad: String = ""
) {

    /**
     * close_ad: 是否关闭广告
     *
     */
    val isCloseAd: Boolean
        get() {
            // The default empty close_ad returns false before any comparison is made.
            if (StringUtils.isNullOrEmpty(close_ad)) {
                return false
            }
            return StringUtils.equalsSafe("1", close_ad)
        }

}

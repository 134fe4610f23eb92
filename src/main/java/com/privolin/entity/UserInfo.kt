/*
 * Mutable user record; every field, including the app_config OnlineConfig, defaults to null.
 */
package com.privolin.entity

data class UserInfo(
    var userid: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var token: String? = null,
    var app_config: OnlineConfig? = null,
)

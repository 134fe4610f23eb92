/*
 * Data holder of three nullable strings; site_id defaults to "app_group", soft_id to empty.
 */
package com.privolin.entity

data class Channel(
    var site_id: String? = "app_group",
    var soft_id: String? = "",
    var apk_type: String? = null
)

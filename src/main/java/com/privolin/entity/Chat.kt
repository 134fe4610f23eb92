/*
 * Data holder of four nullable strings, all defaulting to null.
 */
package com.privolin.entity

data class Chat(
    var name: String? = null,
    var avatar: String? = null,
    var content: String? = null,
    var addTime: String? = null
)

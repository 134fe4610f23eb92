/*
 * Holds a list response with code and message; success means code equals 1.
 */
package com.privolin.net.entity

data class ResultDataList<T>(
    var list: MutableList<T>? = null,
    var code: Int = 0,
    var message: String? = null
) {
    val isSuccess: Boolean
        get() = code == 1
}

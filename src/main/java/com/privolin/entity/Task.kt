/*
 * Mutable task settings: num defaults to 3, mode to 1, path and packageName to null.
 */
package com.privolin.entity

data class Task(
    var num: Int = 3,
    var mode: Int = 1,
    var path: String? = null,
    var packageName: String? = null, //包名
)

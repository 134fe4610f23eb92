/*
 * Holds read-only strings, a close flag and a list of tips.
 */
package com.privolin.entity

/**
 * No property has a default or is nullable, so every value must be supplied.
 */
data class SuperConfig3(
    val btn1: String,
    val btn2: String,
    // 是否关闭
    val close: Boolean,
    // 错误提示
    val error: String,
    val step1: String,
    // 成功提示
    val success: String,
    // 说明
    val tips: List<String>
)

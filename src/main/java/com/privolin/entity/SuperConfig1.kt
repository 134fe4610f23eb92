/*
 * Holds mutable display strings and a close flag; the strings are nullable and null by default.
 */
package com.privolin.entity

/**
 * Every property has a default, so SuperConfig1() builds an instance with close false and every
 * string null.
 */
data class SuperConfig1(
    // 是否关闭超级会员
    var close: Boolean = false,
    // 超级会员提示说明
    var tips1: String? = null,
    var number1: String? = null,
    var number2: String? = null,
    // 超级会员步骤1
    var step1: String? = null,
    // 超级会员步骤1描述
    var step1Sub: String? = null,
    // 超级会员步骤2
    var step2: String? = null,
    // 超级会员步骤3
    var step3: String? = null,
    // 超级会员提示说明2
    var tips2: String? = null,
    // 成功提示
    var success: String? = null,
    // 失败提示
    var error: String? = null,
    // 超级会员解锁
    var unlock: String? = null
)

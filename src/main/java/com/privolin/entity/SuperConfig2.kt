package com.privolin.entity

/**
 * Unlike SuperConfig1, every field is a non-null val without a default, so each value must be
 * supplied at construction.
 */
data class SuperConfig2(
    // 按钮
    val btn: String,
    // 是否关闭
    val close: Boolean,
    // 错误提示
    val error: String,
    // 免费描述
    val free: String,
    // 说明
    val tips2: String,
    // 半年套餐
    val half: String,
    val label1: String,
    val label2: String,
    // 原价
    val oprice: String,
    // 成功提示
    val success: String,
    // 标签1
    val tag1: String,
    // 标签2
    val tag2: String,
    // 标签3
    val tag3: String,
    // 标签4
    val tag4: String,
    // 提示
    val tips1: String,
    // 解锁描述
    val unlock: String,
    // 年度套餐
    val year: String
)

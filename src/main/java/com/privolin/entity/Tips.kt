/*
 * Mutable set of optional strings for vip, task and chapter entries, each defaulting to null.
 */
package com.privolin.entity

data class Tips(
    var vip: String? = null,
    var vipWa: String? = null,
    var vipEh: String? = null,
    var vipJM: String? = null,
    var task: String? = null,
    var chapterTxt: String? = null,
    var chapterMore: String? = null
)

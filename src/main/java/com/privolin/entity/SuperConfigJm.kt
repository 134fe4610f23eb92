/*
 * Holds nine immutable, non-null strings, and copy can replace any of them while keeping the rest.
 */
package com.privolin.entity

data class SuperConfigJm(
    val title: String,
    val subTitle: String,
    val tips1: String,
    val tips2: String,
    val tips3: String,
    val btn1: String,
    val btn2: String,
    val unlockTips: String,
    val success: String,
)

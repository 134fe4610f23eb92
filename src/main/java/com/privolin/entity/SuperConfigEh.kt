/*
 * Holds six immutable, non-null strings, and data class equality compares all six.
 */
package com.privolin.entity

data class SuperConfigEh(
    val splashTitle: String,
    val splashLoading: String,
    val title: String,
    val subTitle: String,
    val btn1: String,
    val success: String,
)

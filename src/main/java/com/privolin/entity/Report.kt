/*
 * Carries a single nullable state string, null by default.
 */
package com.privolin.entity

data class Report(
    var state: String? = null
)

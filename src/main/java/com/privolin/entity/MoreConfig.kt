/*
 * Pairs a path with a package name, both nullable and null by default.
 */
package com.privolin.entity

data class MoreConfig(
    var path: String? = null,
    var packageName: String? = null
)

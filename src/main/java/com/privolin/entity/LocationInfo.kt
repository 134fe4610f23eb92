/*
 * Three nullable strings carried as the ipdata of a Location.
 */
package com.privolin.entity

data class LocationInfo(
    var info1: String? = null,
    var info2: String? = null,
    var info3: String? = null,
)

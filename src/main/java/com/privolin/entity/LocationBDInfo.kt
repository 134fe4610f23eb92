/*
 * Single entry of a LocationBD data list, holding one location string.
 */
package com.privolin.entity

data class LocationBDInfo(
    var location: String? = null
)

/*
 * Pairs a title with a color string, both nullable and null by default.
 */
package com.privolin.entity

data class Category (
    var title    : String? = null,
    var color    : String? = null
){
}

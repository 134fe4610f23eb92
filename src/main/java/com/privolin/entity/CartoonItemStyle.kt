/*
 * Groups seven nullable string style fields, each null unless set; the class has no logic of its
 * own.
 */
package com.privolin.entity

data class CartoonItemStyle (
    var angle         : String? = null,
    var endColor      : String? = null,
    var startColor    : String? = null,
    var categoryColor : String? = null,
    var tabColor      : String? = null,
    var moreColor     : String? = null,
    var subTitle      : String? = null
) {
}

/*
 * Carries one entry's nullable string fields plus an optional category list.
 */
package com.privolin.entity

data class CartoonItem (
    var chapters    : String? = null,
    var cover       : String? = null,
    var crosswise_img : String? = null,
    var hot_const       : String? = null,
    var id          : String? = null,
    var intro       : String? = null,
    var star        : String? = null,
    var title       : String? = null,
    var type        : String? = null,
    var free_num    : String? = null,
    var category        : List<Category>? = null
){
    fun existCategory(): Boolean {
        // Returns false when category is null or empty, and true once it holds one or more items.
        return category?.run {return size > 0}?:false
    }

}

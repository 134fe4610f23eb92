/*
 * Holds a cover string whose numeric category is the adapter item type directly.
 */
package com.privolin.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Image(
    var cover: String? = null,
    var itemCategory: Int = 0,
) : MultiItemEntity {
    override val itemType: Int
        get() = itemCategory
}

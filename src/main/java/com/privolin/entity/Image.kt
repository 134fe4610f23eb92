package com.privolin.entity

import d.f.a.c.a.i.a as MultiItemEntity

data class Image(
    var cover: String? = null,
    var itemCategory: Int = 0,
) : MultiItemEntity {
    /**
     * The raw itemCategory is the view type, so it must match a registered layout.
     */
    override fun getItemType(): Int {
        return itemCategory
    }
}

/*
 * Describes one chapter as a list entry whose adapter view type comes from itemCategory.
 */
package com.privolin.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class Chapter(
    var bookId: String? = null,
    var chapterId: String? = null,
    var name: String? = null,
    var cover: String? = null,
    var free: String = "1",
    var itemCategory: Int = 0// also served as the list item type
) : MultiItemEntity {
    override val itemType: Int
        get() = itemCategory

    /**
     * Only the exact string "1", which is the default, counts as free; any other text counts as
     * not free.
     */
    fun isFree(): Boolean {
        return "1" == free
    }
}

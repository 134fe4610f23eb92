/*
 * Holds a titled section with its book list, category labels and a more-flag, and maps its string
 * category to an adapter item type.
 */
package com.privolin.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A null or unrecognised itemCategory falls through to type 0.
 */
data class HomeBookData(
    var title: String? = null,
    var describe: String? = null,
    var type: String? = null,
    var itemCategory: String? = null,
    var hasMore: Int = 0,
    var bookList: List<Book>? = null,
    var cateLabel: List<String>? = null,
) : MultiItemEntity {
    // itemCategory "2" -> 1, "3" -> 2, otherwise 0
    override val itemType: Int get() =
        if (itemCategory == "2") 1 else if (itemCategory == "3") 2 else 0
}

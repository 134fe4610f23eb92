/*
 * Holds one section of an index feed and lets a multi-item adapter pick its layout through
 * itemType. existList and isMore turn the raw list and the is_more string into booleans.
 */
package com.privolin.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

data class CartoonIndexItem (
    var item_category     : String? = null, //1 广告 2 推荐 3 排行 4 聚合 5 主题
    var type      : String? = null,
    var title         : String? = null,
    var is_more       : String? = null,
    var style         : CartoonItemStyle? = null,
    var categorys     : List<String>? = null,
    var list          : List<CartoonItem>? = null,
    var banners       : List<Banners>? = null
): MultiItemEntity {
    fun existList(): Boolean {
       // A null or empty list both give false; the return inside run exits existList directly with
       // the size check.
       return list?.run {return size > 0}?:false
    }

    // maps item_category to the adapter's view type, 0 for anything unknown
    override val itemType: Int
        get() = when(item_category){
            "1" ->{1}
            "2" ->{2}
            "3" ->{3}
            "4" ->{7}
            "5" ->{8}
            else -> 0
        }

    /**
     * Only the exact string "1" gives true; null or any other value gives false.
     */
    val isMore: Boolean get()="1"==is_more
}

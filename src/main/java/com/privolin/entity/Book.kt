/*
 * Describes a book record that either build overload fills from a CartoonItem or a Banners entry.
 * Each overload overwrites the same fields on this instance, resets readNum to "0" and returns
 * this for chaining. addTime, chapters and readTime keep their earlier values.
 */
package com.privolin.entity

data class Book(
    var addTime: String? = null,
    var chapters: String?= null,
    var title: String?= null,
    var cover: String? = null,
    var describe: String? = null,
    var hotTxt: String? = null,
    var type: String? = null,
    var id: String? = null,
    var readNum: String = "0",
    var category: List<Category>? = null,
    var readTime: Long = 0L
) {

    fun build(cartoon: CartoonItem): Book {
        id = cartoon.id
        title = cartoon.title
        cover = cartoon.cover
        describe = cartoon.intro
        hotTxt = cartoon.hot_const
        type = cartoon.type
        readNum = "0"
        category = cartoon.category
        return this
    }

    fun build(cartoon: Banners): Book {
        id = cartoon.id
        title = cartoon.title
        cover = cartoon.cover
        describe = cartoon.intro
        hotTxt = cartoon.hot_const
        type = cartoon.type
        readNum = "0"
        category = cartoon.category
        return this
    }

    fun getReadCount(): Int {
        // Integer.parseInt throws NumberFormatException unless readNum is a decimal integer; the
        // default "0" gives 0.
        return Integer.parseInt(readNum)
    }
}

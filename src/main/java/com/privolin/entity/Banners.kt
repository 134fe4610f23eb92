/*
 * Holds one banner entry as nullable string fields and an optional Category list;
 * Book.build(Banners) copies its id, title, cover, intro, hot_const, type and category.
 */
package com.privolin.entity

data class Banners(
    var id: String? = null,
    var img_url: String?= null,
    var width: String?= null,
    var height: String? = null,
    var jump_url: String? = null,
    var type: String? = null,
    var chapters: String? = null,
    var cover: String? = null,
    var crosswise_img: String? = null,
    var hot_const: String? = null,
    var intro: String? = null,
    var star: String? = null,
    var title: String? = null,
    var free_num: String? = null,
    var category: List<Category>? = null,
)

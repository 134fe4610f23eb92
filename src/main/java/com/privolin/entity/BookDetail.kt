/*
 * Pairs a book's id, title, cover and description with its Chat list.
 */
package com.privolin.entity

data class BookDetail(
    var bookId: String? = null,
    var title: String?= null,
    var cover: String? = null,
    var describe: String? = null,
    var chat: List<Chat>? = null
)

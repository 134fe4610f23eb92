/*
 * A book card that shows one book's cover, title and category titles, and opens that book's detail
 * page when the card is tapped. The constructors pick one of two layouts and inflate it into the
 * card. `updateBook` stores the book in a field that the click handler reads later. So a tap
 * before the first `updateBook` passes a null book to `BookManager.openDetail`, along with the
 * cover view.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.anythink.core.common.ui.component.RoundImageView
import com.privolin.entity.Book
import com.privolin.entity.Category
import com.zero.liquor.educate.R
import app.common.util.BookManager
import app.common.util.ImageLoader

class BookAlbum : ConstraintLayout {
    constructor(context: Context, shutAnimation: Boolean) : this(context, null, shutAnimation)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, false)
    constructor(context: Context, attrs: AttributeSet?, shutAnimation: Boolean) : this(
        context,
        attrs,
        0,
        shutAnimation
    )

    /**
     * Every other constructor ends here with defStyleAttr 0. `shutAnimation` only chooses which
     * layout is inflated: the no-animation one when true.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, shutAnimation: Boolean):super(context, attrs, defStyleAttr) {
      val layout= if (shutAnimation)
          R.layout.widget_book_album_no_animation
        else
          R.layout.widget_book_album
        LayoutInflater.from(context).inflate(layout, this)
        // The listener covers the whole card and reads `book` at click time, not when the listener
        // is attached.
        setOnClickListener {
            onCoverClicked(context, this, it)
        }
    }

    private var book: Book? = null

    private fun onCoverClicked(context: Context, album: BookAlbum, view: View) {
        BookManager.openDetail(context, album.book, view.findViewById(R.id.bookCover))
    }

    /**
     * Each title is followed by a space, so titles "A" and "B" give "A B " with a trailing space;
     * a null or empty list gives an empty builder.
     */
    private fun joinCategoryTitles(list: List<Category>?): String {
        val builder = StringBuilder("")
        list?.forEach {
            builder.append(it.title).append(" ")
        }
        return builder.toString()
    }

    fun updateBook(book: Book?, showStatus: Boolean = false) {
        this.book = book
        findViewById<ImageView>(R.id.bookStatus).apply {
            // Resource 0 clears the image, so the status badge appears only when `showStatus` is
            // true.
            setImageResource(if (showStatus) R.mipmap.book_status else 0)
        }
        // For a null book only the stored field and the badge change; the title, category and
        // cover keep whatever they showed before.
        if (book != null) {
            findViewById<TextView>(R.id.bookTitle).text = book.title
            findViewById<TextView>(R.id.bookCategory).text =
                joinCategoryTitles(book.category)
            val coverView = findViewById<RoundImageView>(R.id.bookCover)
            // The corner radius is set before the load starts, so the loaded cover is drawn with
            // 6dip rounded corners.
            coverView.setNeedRadiu(true)
            coverView.setRadiusInDip(6)
            ImageLoader.loadRoundedUrl(coverView, book.cover)
        }
    }
}

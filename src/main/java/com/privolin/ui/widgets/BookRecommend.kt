/*
 * A titled section that lays out books as `BookAlbum` cards in a flexbox, each card a third of the
 * screen width. Books arrive in one of two ways: directly through `setData`, or through
 * `loadRecommend`, whose fetch result comes back in `onSuccess`. Both paths rebuild all the cards
 * from scratch.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.privolin.entity.Book
import com.google.android.flexbox.FlexboxLayout
import com.zero.liquor.educate.R
import app.callback.Callback
import app.common.util.ConfigRepository
import app.common.util.ScreenUtils

class BookRecommend : ConstraintLayout, Callback<MutableList<Book>?> {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.widget_book_recommend, this)
        findViewById<TextView>(R.id.bookTitle).apply {
            text = "\u731c\u4f60\u559c\u6b22"
        }
    }

    /**
     * Set to true by the first `setData` and never reset. From then on, cards from any source use
     * the no-animation layout.
     */
    private var hasData: Boolean=false

    override fun onSuccess(data: MutableList<Book>?) {
        renderBooks(data)
    }

    fun loadRecommend(excludeId: Long = 0) {
        // `excludeId` goes to the fetch as given; the default is 0.
        ConfigRepository.fetchOtherBooksDelayed(this,excludeId)
    }

    private fun renderBooks(data: MutableList<Book>?) {
        val viewFlexBox = findViewById<FlexboxLayout>(R.id.viewFlexBox)
        // Old cards are removed first, so null data leaves the section empty.
        viewFlexBox.removeAllViews()
        data?.let { books ->
            val bookSpace = ScreenUtils.dpToPx(3.0f)
            val bottomMargin = ScreenUtils.dpToPx( 14f)
            // Example: a 1080 px screen at density 3 gives (1080 − 132) / 3 = 316 px per card,
            // with 3dp of margin on each side.
            val bookWidth =
                (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx( 44f)) / 3
            books.forEach { book ->
                val bookAlbum = BookAlbum(viewFlexBox.context, hasData)
                val params = LayoutParams(
                    bookWidth,
                    LayoutParams.WRAP_CONTENT
                )
                params.setMargins(bookSpace, 0, bookSpace, bottomMargin)
                viewFlexBox.addView(bookAlbum, params)
                // No status flag is passed, so the status badge stays hidden on these cards.
                bookAlbum.updateBook(book)
            }
        }

    }

    fun setData(data: MutableList<Book>?) {
        hasData=true
        renderBooks(data)
    }

    /**
     * A failed fetch keeps the cards already shown.
     */
    override fun onError(code: Int, error: String) {

    }
}

/*
 * Binds each Book in the list to the BookAlbum widget of an item_books row; the adapter keeps no
 * state of its own and leaves all drawing to that widget.
 */
package app.chapter.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Book
import com.privolin.ui.widgets.BookAlbum
import com.zero.liquor.educate.R

/**
 * 书籍专辑
 */
class BookAlbumAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_books) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Book) {
        // 专辑视图
        val v=holder.getView<BookAlbum>(R.id.bookAlbum)
        // The second argument is always true for this list.
        v.updateBook(item,true)
    }
}

/*
 * Shows each shelved book as a title and a cover with 6dp rounded corners, using the
 * item_book_shelf layout. Binding reads only the title and cover fields.
 */
package app.chapter.adapter

import android.view.ViewGroup
import android.widget.TextView
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Book
import com.zero.liquor.educate.R

/**
 * 书架书籍封面视图
 */
class BookShelfAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_book_shelf) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Book) {
        holder.getView<TextView>(R.id.itemTitle).text = item.title

        // 圆角视图 ： 6dp
        val cover = holder.getView<RoundImageView>(R.id.itemCover)
        cover.setNeedRadiu(true)
        // This is 6dp, where the private and category lists use 13dp, so shelf covers get smaller
        // corner rounding.
        cover.setRadiusInDip(6)
        ImageLoader.loadRoundedUrl(cover,item.cover)
    }
}

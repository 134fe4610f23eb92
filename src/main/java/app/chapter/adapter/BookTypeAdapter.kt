/*
 * Binds a category-list row. Title, description and add time go straight into text views, and
 * BookManager turns the book's type and category list into tags inside a FlexboxLayout. The cover
 * loads with 13dp rounded corners.
 */
package app.chapter.adapter

import android.view.ViewGroup
import android.widget.TextView
import app.common.util.BookManager
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Book
import com.google.android.flexbox.FlexboxLayout
import com.zero.liquor.educate.R
import java.util.ArrayList

/**
 * 书籍分类适配器
 */
class BookTypeAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_book_type) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Book) {
        // 书籍标题
        holder.getView<TextView>(R.id.itemTitle).apply {
            text = item.title
        }
        // 书籍描述
        holder.getView<TextView>(R.id.itemDescribe).apply {
            text = item.describe
        }
        // 添加时间
        holder.getView<TextView>(R.id.itemAddTime).apply {
            // addTime is shown as given, with no date formatting here.
            text = item.addTime
        }
        /**
         * 书籍标签分类
         */
        holder.getView<FlexboxLayout>(R.id.itemFlexbox).apply {
            // A null category list is replaced by an empty ArrayList, so showCategoryTags always
            // gets a non-null list alongside the type.
            BookManager.showCategoryTags(this,item.type,item.category ?: ArrayList())
        }

        // 圆角视图 ： 13dp
        val cover=holder.getView<RoundImageView>(R.id.itemCover)
        cover.setNeedRadiu(true)
        cover.setRadiusInDip(13)
        ImageLoader.loadRoundedUrl(cover,item.cover)
    }
}

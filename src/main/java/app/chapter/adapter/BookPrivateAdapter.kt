/*
 * Fills each item_book_private row with a book's title, description, a chapter-count line and a
 * cover with 13dp rounded corners. The wording of the chapter line comes from the app's JSON
 * configuration, not from string resources.
 */
package app.chapter.adapter

import android.view.ViewGroup
import android.widget.TextView
import app.core.AppContext
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Book
import com.zero.liquor.educate.R

/**
 * 专属书籍封面视图
 */
class BookPrivateAdapter : BaseQuickAdapter<Book, BaseViewHolder>(R.layout.item_book_private) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Book) {
        holder.getView<TextView>(R.id.itemTitle).apply {
            text = item.title
        }

        holder.getView<TextView>(R.id.itemDescribe).text = item.describe

        val update=holder.getView<TextView>(R.id.itemUpdate)
        // chapterPrivate is a format template that takes the chapter count: a template of "%s
        // chapters" with chapters 12 would read "12 chapters". The template must be present before
        // rows bind, because a null value throws here.
        update.text = String.format(AppContext.instance.getAppJson().chapterPrivate!!, item.chapters)

        // 圆角视图 ： 13dp
        holder.getView<RoundImageView>(R.id.itemCover).apply {
            setNeedRadiu(true)
            // Rounding is switched on and sized on the view itself, and loadRoundedUrl then loads
            // the cover URL into it.
            setRadiusInDip(13)
            ImageLoader.loadRoundedUrl(this,item.cover)
        }
    }
}

/*
 * Lists a book's chapters with cover, name and status icon, and colours each name by the reading
 * state that BookManager reports for that book and chapter. The bookId given at construction is
 * used for every lookup and can be changed later through the public property.
 */
package app.chapter.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.common.util.BookManager
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Chapter
import com.zero.liquor.educate.R

/**
 * 小说 章节阅读
 */
class ChapterAdapter(var bookId : String?) : BaseQuickAdapter<Chapter, BaseViewHolder>(R.layout.item_chapter) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: Chapter) {
        /**
         * 圆角处理 : cover
         */
        val cover=holder.getView<RoundImageView>(R.id.itemCover)
        cover.setNeedRadiu(true)
        cover.setRadiusInDip(6)
        ImageLoader.loadCenterInside(cover,item.cover)

        val title=holder.getView<TextView>(R.id.itemTitle)
        title.text=item.name

        // Free chapters get resource 0, which clears any icon left over from a recycled row; paid
        // chapters show book_status.
        holder.getView<ImageView>(R.id.itemStatus).setImageResource(if(item.isFree()) 0 else R.mipmap.book_status)

        val state=BookManager.checkChapterState(bookId,item.chapterId)
        // The pair's second flag takes precedence: when second is true the name gets the read
        // colour and the preview marker shows. Otherwise first true gives cc, and both false gives
        // title.
        val color=ContextCompat.getColor(context,if(state.second) R.color.read else if(state.first) R.color.cc
        else R.color.title)
        title.setTextColor(color)
        // INVISIBLE rather than GONE keeps the marker's space, so names stay aligned from row to
        // row.
        holder.getView<View>(R.id.itemPreview).visibility=if(state.second) View.VISIBLE else View.INVISIBLE
    }
}

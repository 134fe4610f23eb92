/*
 * Backs the chapter catalogue with two row kinds. Type 0 is a normal chapter with cover, free or
 * paid label, status icon and reading-state colour; type 1 is a "more" row with only a name and
 * cover. The library reads each Chapter's item type, creates the holder in onCreateDefViewHolder,
 * and convert sends the row to the matching bind method, using the constructor's bookId for
 * reading state.
 */
package app.chapter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.AppContext
import app.common.util.BookManager
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Chapter
import com.zero.liquor.educate.R

/**
 * 小说目录
 */
class ChapterDialogAdapter(val bookId : String?,data: MutableList<Chapter>? = null) : BaseMultiItemQuickAdapter<Chapter, BaseViewHolder>(data) {

    /**
     * Types 0 and 1 are inflated here directly and left unattached, so the RecyclerView can add
     * them itself; any other type falls back to the library's default creation.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val root = LayoutInflater.from(parent.context)
        return when (viewType){
            0-> BaseViewHolder(root.inflate(R.layout.item_chapter_dialog,parent,false))
            1-> BaseViewHolder(root.inflate(R.layout.item_chapter_more,parent,false))
            else-> super.onCreateDefViewHolder(parent,viewType)
        }
    }

    /**
     * Registers the same two layouts in the library's type table, keeping it in step with
     * onCreateDefViewHolder.
     */
    init {
        addItemType(0,R.layout.item_chapter_dialog)
        addItemType(1,R.layout.item_chapter_more)
    }

    /**
     * 正常章节信息
     */
    private fun bindChapter(holder: BaseViewHolder, item: Chapter) {
        val cover=holder.getView<RoundImageView>(R.id.itemCover)
        cover.setNeedRadiu(true)
        cover.setRadiusInDip(5)

        ImageLoader.loadCenterInside(cover,item.cover)
        // The label text comes from the app's JSON: chapterFree1 for free chapters and
        // chapterFree2 otherwise. setText returns the holder, so the title is set in the same
        // chain.
        holder.setText(R.id.itemTime,  if(item.isFree()) AppContext.instance.getAppJson().chapterFree1 else AppContext.instance.getAppJson().chapterFree2)
            .setText(R.id.itemTitle,item.name)
        holder.getView<ImageView>(R.id.itemStatus).setImageResource(if(item.isFree()) 0 else R.mipmap.book_status)

        val state=BookManager.checkChapterState(bookId,item.chapterId)
        // Same precedence as the chapter list: a true second flag gives the read colour and shows
        // the preview marker; otherwise a true first flag gives cc, and if neither is true the
        // name gets title.
        val color=ContextCompat.getColor(context,if(state.second) R.color.read else if(state.first) R.color.cc
        else R.color.title)
        holder.getView<TextView>(R.id.itemTitle).setTextColor(color)
        holder.getView<View>(R.id.itemPreview).visibility=if(state.second) View.VISIBLE else View.INVISIBLE
    }

    private fun bindMoreChapter(holder: BaseViewHolder, item: Chapter) {
        holder.setText(R.id.itemMore,item.name)
        val cover=holder.getView<RoundImageView>(R.id.itemCover)
        // itemCover 为 圆角视图
        // 圆角半径为 6
        cover.setNeedRadiu(true)
        cover.setRadiusInDip(6)
        ImageLoader.loadCenterInside(cover,item.cover)
    }

    override fun convert(holder: BaseViewHolder, item: Chapter) {
        // Rows of any other type are left unbound.
        when(holder.itemViewType){
            0->{ bindChapter(holder,item)}
            1->{ bindMoreChapter(holder,item) }
        }
    }
}

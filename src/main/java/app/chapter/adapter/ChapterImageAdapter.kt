/*
 * Feeds the comic-strip reader. Rows whose itemCategory is 0 show one page image; every other row
 * uses the item_chapter_next layout, which convert leaves as inflated.
 */
package app.chapter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import ui.callback.OnItemLongClickListener
import app.common.util.ImageLoader
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privolin.entity.Image
import com.zero.liquor.educate.R

/**
 * 条漫阅读
 */
class ChapterImageAdapter(listener: OnItemLongClickListener<Boolean>?) :
    BaseMultiItemQuickAdapter<Image, BaseViewHolder>(null) {

    init {
        addItemType(0, R.layout.item_chapter_image)
        addItemType(1, R.layout.item_chapter_next)
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> BaseViewHolder(inflater.inflate(R.layout.item_chapter_image, parent, false))
            1 -> BaseViewHolder(inflater.inflate(R.layout.item_chapter_next, parent, false))
            else -> BaseViewHolder(inflater.inflate(R.layout.item_chapter_image,parent,false))
        }
    }

    /**
     * The view type comes from each Image's itemCategory, not from the library's item type. A
     * value of 0 maps to 0, and any other value, such as 2, maps to 1.
     */
    override fun getDefItemViewType(position: Int): Int {
        return when (data[position].itemCategory) {
            0 -> 0
            else -> 1
        }
    }

    /**
     * 条漫图片
     */
    override fun convert(holder: BaseViewHolder, item: Image) {
        when (holder.itemViewType) {
            0 -> {
                // Only page rows are bound: the image's cover URL is loaded into the view.
                val cover=holder.getView<ImageView>(R.id.itemCover)
                ImageLoader.loadCenterInside(cover,item.cover)
            }
        }
    }
}

/*
 * Plain RecyclerView adapter for a gallery of book covers. It holds a replaceable list and
 * inflates item_gallery rows whose holder keeps the cover view. On bind it loads each cover, and
 * it reports row taps to one optional listener. setItems swaps the whole list and refreshes every
 * row.
 */
package app.chapter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseViewHolder2
import ui.callback.OnItemLongClickListener
import app.common.util.ImageLoader
import com.privolin.entity.Book
import com.zero.liquor.educate.R

/**
 * 画集画廊适配器
 */
class GalleryAdapter(private var items: MutableList<Book>?) : RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder>() {

    /**
     * Receives ordinary taps through its onItemLongClick method; there is no separate long-press
     * handling here.
     */
    private var itemClickListener: OnItemLongClickListener<Book>? = null

    inner class GalleryViewHolder(itemView : View):BaseViewHolder2(itemView){
        val cover: ImageView = getView(R.id.itemCover)
    }

    fun getCoverUrl(position: Int) : String? {
        // Returns an empty string when position is at or past the end, for example position 5 in a
        // list of 5.
        return if((items?.size)!! > position) items?.get(position)?.cover else ""
    }

    fun getItem(position: Int): Book? {
        return items?.get(position)
    }

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        /**
         * item 点击监听
         */
        holder.itemView.setOnClickListener {
            // The listener receives the position captured at bind time, so a row must be rebound
            // after the list changes for it to report the right index.
            onItemClick(this,position,it)
        }

        val cover = holder.cover
        getItem(position).apply {
            // A null item passes a null URL to the loader.
            ImageLoader.loadCenterInside(cover,this?.cover)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        val inflater=LayoutInflater.from(parent.context)
        return GalleryViewHolder(inflater.inflate(R.layout.item_gallery,parent,false))
    }

    fun setItems(items: MutableList<Book>?) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setItemClickListener(itemClickListener: OnItemLongClickListener<Book>?) {
        this.itemClickListener = itemClickListener
    }

    private fun onItemClick(galleryAdapter: GalleryAdapter, position: Int, view: View) {
        itemClickListener?.onItemLongClick(galleryAdapter.getItem(position), view, position)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return items?.size ?: 0
    }
}

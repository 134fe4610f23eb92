/*
 * Shows one cartoon entry as a cover, a title and a category line inflated from view_cartoon_item,
 * and opens its detail screen on tap. bind sizes the cover from the given width, fills in the
 * texts, stores the item as the view's tag and registers the view as its own click listener.
 * onClick reads that tag back and passes the cover as the shared element, so bind must run before
 * a click.
 */
package app.ui.cartoon

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.util.BookManager
import app.common.util.ImageLoader
import com.anythink.core.common.ui.component.RoundImageView
import com.privolin.entity.CartoonItem
import com.zero.liquor.educate.R

class CartoonItemView : LinearLayout, View.OnClickListener {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Every constructor chains here, so the layout is inflated into this view on each construction
     * path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_cartoon_item, this)
    }

    fun bind(data: CartoonItem, w: Int, type: Int, cateTextColor: Int) {
        val cover = findViewById<RoundImageView>(R.id.bookCover)
        cover.setNeedRadiu(true)
        cover.setRadiusInDip(5)
        // 标准封面：高 = 宽 * 130 / 110
        var h = w * 130 / 110
        // 横版封面：高 = 宽 * 100 / 168
        if (type != 0) {
            h = w * 100 / 168
        }
        // Integer division truncates: a width of 220 gives a height of 260 for type 0, and 130 for
        // any other type.
        cover.layoutParams.height = h
        ImageLoader.loadCenterCrop(cover, data.cover)
        findViewById<TextView>(R.id.view_item_title).text = data.title
        val tagsView = findViewById<TextView>(R.id.view_tags)
        // 分类 标签
        tagsView.setTextColor(cateTextColor)
        // Cleared first, so a reused view keeps no tag text from an earlier item without categories.
        tagsView.text = ""
        if (data.existCategory()) {
            // Each title is followed by a space, so the text keeps a trailing space; categories
            // "A" and "B" give "A B ".
            val sb: StringBuilder = StringBuilder();
            data.category!!.let {
                for (category in it) {
                    sb.append(category.title).append(" ")
                }
            }
            tagsView.text = sb.toString()
        }
        // The tag carries the item to onClick, and the listener covers this whole view.
        tag = data
        setOnClickListener(this)


    }

    override fun onClick(v: View) {
        // v is this view, since bind registers the listener on itself; the tag is the last bound
        // item.
        val book = v.tag as CartoonItem
        val imageView = findViewById<ImageView>(R.id.bookCover)
        BookManager.openDetailFromCartoon(context, book, imageView)
    }
}

/*
 * A category browser built from three parts: a horizontal tab strip of category labels, a gallery
 * of that category's books, and a background blurred from the selected book's cover. `setData`
 * fills the tabs and fetches books for the selected tab. A tap reported by the tab adapter fetches
 * that tab's category instead. Every fetch returns through this view's `onSuccess`, which replaces
 * the gallery items and re-blurs the background. A change of gallery selection also re-blurs, and
 * detaching from the window frees the blurred bitmap and resets both selections.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privolin.entity.Book
import com.privolin.entity.HomeBookData
import com.gallery.view.GalleryRecyclerView
import com.zero.liquor.educate.R
import ui.callback.OnItemLongClickListener
import app.callback.Callback
import app.chapter.adapter.GalleryAdapter
import app.chapter.adapter.TabAdapter
import app.common.util.BookManager
import app.common.util.ConfigRepository
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.effect.blur.Blur

class BookCategory : ConstraintLayout, OnItemLongClickListener<Book>, Callback<MutableList<Book>?> {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_book_category, this)
        //状态栏高度
        val statusBar = findViewById<View>(R.id.statusBar)
        // The spacer takes the system status bar height, so the tabs below it start under the bar.
        statusBar.layoutParams.height = ScreenUtils.getStatusBarHeight()
        //初始化分类标签
        val tabView = findViewById<RecyclerView>(R.id.tabView)
        tabView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Tab taps arrive through `OnItemLongClickListener` carrying the label string. Each one
        // fetches books with this view as the callback, so the results land in `onSuccess`.
        val categoryAdapter = TabAdapter(object : OnItemLongClickListener<String> {
            override fun onItemLongClick(t: String?, view: View?, position: Int) {
                ConfigRepository.fetchCategoryBooks(t, this@BookCategory)
            }
        })
        this.categoryAdapter = categoryAdapter
        tabView?.adapter = categoryAdapter
        //初始化书籍
        gallery = findViewById<GalleryRecyclerView>(R.id.gallery)?.apply {
            setGreyItem(false)
            setAlphaItem(true)
            setUp()
            // Each newly selected position reloads the blurred background from that item's cover.
            setOnItemSelectedListener {
                loadBlur(it)
            }
        }
        // The gallery starts empty; its items come only from `onSuccess`.
        bookAdapter = GalleryAdapter(null)
        gallery?.adapter = bookAdapter
        bookAdapter?.setItemClickListener(this)
        //模糊控件
        blurView = findViewById(R.id.blurView)
    }

    private var categoryAdapter: TabAdapter? = null
    private var bookAdapter: GalleryAdapter? = null
    private var gallery: GalleryRecyclerView? = null
    private var blurView: ImageView? = null
    /**
     * A tap opens the detail page only when it hits the currently selected position; taps on any
     * other item are ignored here.
     */
    override fun onItemLongClick(t: Book?, view: View?, position: Int) {
        if (gallery?.getSelectedPosition() == position) {
            BookManager.openDetail(context, t)
        }
    }

    override fun onSuccess(data: MutableList<Book>?) {
        bookAdapter?.setItems(data)
        // The blur follows the gallery's current selection after the items are replaced, falling
        // back to position 0 when there is no gallery.
        loadBlur(gallery?.getSelectedPosition() ?: 0)
    }

    /**
     * The cover bitmap loads asynchronously and is blurred into `blurView` with the value 600. A
     * failed load is ignored, so the previous background stays.
     */
    private fun loadBlur(position: Int) {
        ImageLoader.loadBitmap(context, bookAdapter?.getCoverUrl(position),
            object : Callback<Bitmap> {
                override fun onSuccess(data: Bitmap) {
                    Blur.blurInto(blurView, data, 600)
                }

                override fun onError(code: Int, error: String) {
                }
            })
    }

    fun setData(item: HomeBookData?) {
        // resetSelection() is also called in releaseResources before a fresh fetch.
        gallery?.resetSelection()
        // `getSelectedItem` on the next line reads the selection of the list set here, so the
        // fetch targets the newly loaded labels.
        categoryAdapter?.setList(item?.cateLabel)
        ConfigRepository.fetchCategoryBooks(categoryAdapter?.getSelectedItem(), this)
    }

    fun releaseResources() {
        try {
            categoryAdapter?.resetSelection()
            //清除imageview中的bitmap
            val drawable = blurView?.drawable
            // The view lets go of the drawable before its bitmap is recycled, so the view is not
            // left holding a recycled bitmap.
            blurView?.setImageDrawable(null)
            blurView?.setImageBitmap(null)
            if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                bitmap?.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            gallery?.resetSelection()
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseResources()
    }

    /**
     * A failed fetch leaves the gallery and background as they were.
     */
    override fun onError(code: Int, error: String) {

    }
}

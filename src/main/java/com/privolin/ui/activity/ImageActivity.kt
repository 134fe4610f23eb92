/*
 * Shows a chapter's images in a vertical list, with a close button, a back-to-top button and a
 * BookNext bar whose title depends on whether another chapter follows. initData reads the book id,
 * chapter id and chapter list JSON from the intent and wires the views and scroll handling. After
 * 200 ms, loadBook requests the chapter's images with this activity as the callback. onSuccess
 * appends one extra Image and hands the list to the adapter. onChapterUnlocked sets pendingRefresh
 * before it refetches, so the following onSuccess also scrolls to the top and posts a "chapter"
 * event.
 */
package com.privolin.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseActivity
import app.core.AppContext
import ui.callback.OnItemLongClickListener
import app.callback.Callback
import app.chapter.adapter.ChapterImageAdapter
import app.common.util.BookManager
import app.common.util.ConfigRepository
import app.common.util.DelayedRunner
import app.common.util.EventCenter
import app.common.util.ScreenUtils
import app.common.util.StringUtils
import com.privolin.entity.Book
import com.privolin.entity.Chapter
import com.privolin.entity.Image
import com.privolin.ui.widgets.BookNext
import com.privolin.ui.widgets.ListLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zero.liquor.educate.R

class ImageActivity : BaseActivity(),OnItemLongClickListener<Boolean>,
    View.OnClickListener, Callback<MutableList<Image>?> {

    private var adapter: ChapterImageAdapter? = null
    private var layoutManager: ListLayoutManager? = null
    private var upwardButton: ImageView? = null
    private var nextBar: BookNext? = null
    private var book: Book? = null
    private var bookId: String? = null
    private var chapterId: String? = null
    private var chapters: List<Chapter>? = null
    /**
     * Set only in onChapterUnlocked and cleared only in onDestroy, so once it is set, every later
     * onSuccess scrolls to the top and posts the current chapterId.
     */
    private var pendingRefresh = false

    override fun initData(savedInstanceState: Bundle?) {
        bookId = getIntent().getStringExtra("bookId")
        // Without a book id the activity finishes and returns before any view is wired, so the
        // scroll listener, adapter and delayed load are never set up.
        if (StringUtils.isNullOrEmpty(bookId)) {
            finish()
            return
        }
        chapterId = getIntent().getStringExtra("chapterId")
        val chaptersString = getIntent().getStringExtra("chapters")
        upwardButton = findViewById(R.id.btnUpward)
        // A TypeToken is needed because a plain List class loses its element type at runtime; if
        // the "chapters" extra is absent, Gson returns null and chapters stays null.
        val token = object : TypeToken<List<Chapter?>?>() {
        }.type
        this.chapters = Gson().fromJson(chaptersString, token)
        findViewById<ImageView>(R.id.btnClose).setOnClickListener(this)
        upwardButton?.setOnClickListener(this)
        val statusBar = findViewById<View>(R.id.statusBar)
        val layoutParams = statusBar.getLayoutParams()
        // Sizes the spacer view to the system status bar height by changing its existing layout
        // params in place.
        layoutParams.height = ScreenUtils.getStatusBarHeight(this)
        this.nextBar = findViewById<BookNext?>(R.id.bookNext)
            ?.also {
                // Shows the fixed next-chapter label when BookManager finds a chapter after
                // chapterId; otherwise it shows the app config's bookMore text, or an empty string
                // when that is null.
                val title = if (BookManager.hasNextChapter(chapters, chapterId)) {"下一章"} else {
                    AppContext.instance.getAppJson().bookMore ?: ""
                }
                it.setNextTitle(title)
            }
        nextBar?.itemClickListener = this
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs only once scrolling stops. The up button hides exactly when item 0 is first
                // visible. The bar slides with true when the last visible index equals itemCount -
                // 1; for example, with 6 entries, last index 5 matches 6 - 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = layoutManager?.findFirstVisibleItemPosition()
                    upwardButton?.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
                    val lastPosition = layoutManager?.findLastVisibleItemPosition()
                    if (lastPosition == adapter?.getItemCount()?.minus(1)) {
                        nextBar?.slide(true)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Reacts only while the user is dragging, not during fling or settle. A negative
                // dy (moving back toward the top) slides with true, a positive dy slides with
                // false, and dy 0 does nothing.
                if (RecyclerView.SCROLL_STATE_DRAGGING == recyclerView.scrollState) {
                    if (dy < 0) {
                        // 向上滑动
                        nextBar?.slide(true)
                    } else if (dy > 0) {
                        // 向下滑动
                        nextBar?.slide(false)
                    }
                }
            }
        })
        // Assigned after the scroll listener is added; this is harmless because the listener reads
        // the field only when scroll events arrive.
        this.layoutManager = ListLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        this.adapter = ChapterImageAdapter(this)
        recyclerView.adapter = adapter
        DelayedRunner.postDelayed({ loadBook() }, 200L)
    }

    private fun loadBook() {
        // chapterId is passed as both arguments, and the result comes back through onSuccess or
        // onError. The "book" extra is parsed afterwards and is used only when opening the next
        // chapter.
        ConfigRepository.fetchChapterImages(chapterId, chapterId, this)
        val bookString = getIntent().getStringExtra("book")
        if (!StringUtils.isNullOrEmpty(bookString)) {
            this.book = Gson().fromJson(bookString, Book::class.java)
        }
    }

    /**
     * Acts only when savePurchase returns true. chapterId is updated first, so the title check and
     * the refetch both use the new chapter, and pendingRefresh is set before the request so its
     * result triggers the scroll and event.
     */
    override fun onChapterUnlocked(bookId: String?, chapterId: String?) {
        if (BookManager.savePurchase(bookId, chapterId)) {
            this.chapterId = chapterId
            val next = findViewById<BookNext>(R.id.bookNext)
            val title = if (BookManager.hasNextChapter(chapters, chapterId)) {
                "下一章"
            } else
                AppContext.instance.getAppJson().bookMore ?: ""
            next.setNextTitle(title)
            pendingRefresh = true
            ConfigRepository.fetchChapterImages(chapterId, chapterId, this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image
    }

    /**
     * Errors are ignored, and the adapter keeps whatever list it already holds.
     */
    override fun onError(code: Int, error: String) {

    }


    fun scrollToTop() {
        // Offset 0 places item 0 flush with the top. The up button is hidden because that item is
        // now visible, and the bar is slid with true.
        layoutManager?.scrollToPositionWithOffset(0, 0)
        upwardButton?.visibility = View.INVISIBLE
        nextBar?.slide(true)
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.btnClose -> finish()
            R.id.btnUpward -> scrollToTop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingRefresh = false
    }

    /**
     * A true value opens the chapter that BookManager.nextChapter picks after the current one,
     * passing book, which may be null if the intent had no "book" extra; false or null closes the
     * activity.
     */
    override fun onItemLongClick(next: Boolean?, itemView: View?, position: Int) {
        if (next == true) {
            openChapter(bookId, BookManager.nextChapter(chapters, chapterId), this.book)
        } else {
            finish()
        }
    }

    override fun onSuccess(result: MutableList<Image>?) {
        if (result != null) {
            // A non-null result gets one trailing Image with itemCategory 1, so 5 images become 6
            // adapter entries; a null result reaches setList unchanged.
            val image = Image()
            image.itemCategory = 1
            result.add(image)
        }
        adapter?.setList(result)
        if (pendingRefresh) {
            scrollToTop()
            EventCenter.update("chapter",this.chapterId)
        }
    }

}

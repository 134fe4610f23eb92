/*
 * Shows a book's detail screen from a JSON-encoded Book passed in the launching intent, with its
 * cover, title, description, tags, a blurred cover background and like and collect toggles.
 * initData parses the book and hands it to bindBookInfo, which fills the fixed views at once. It
 * then starts a coroutine that fetches detail, recommendations and chapters off the main thread
 * and builds the chapter and comment lists on the main thread. The "last read" label and chapter
 * list are refreshed from two paths: EventCenter "chapter" events through onEvent, and
 * onChapterUnlocked, which opens ImageActivity and records the chapter. onDestroy unregisters the
 * observer, cancels the load and releases the blur bitmap.
 */
package com.privolin.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.callback.Callback
import app.chapter.adapter.ChapterAdapter
import app.chapter.adapter.ChatAdapter
import app.common.util.BookManager
import app.common.util.CommonUtils
import app.common.util.ConfigRepository
import app.common.util.DelayedRunner
import app.common.util.EventCenter
import app.common.util.ImageLoader
import app.common.util.ScreenUtils
import app.common.util.StringUtils
import app.core.AppContext
import com.anythink.core.common.ui.component.RoundImageView
import com.privolin.ads.widgets.AdExpress
import com.privolin.entity.Book
import com.privolin.entity.Category
import com.privolin.entity.Chapter
import com.privolin.entity.Chat
import com.privolin.ui.dialog.ChapterDialog
import com.privolin.ui.widgets.BookRecommend
import com.privolin.ui.widgets.ListLayoutManager
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.zero.liquor.educate.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.base.BaseActivity
import ui.callback.OnItemLongClickListener
import app.common.util.CommonUtils.randomTo
import app.common.util.CommonUtils.formatCount
import app.common.util.CommonUtils.parseHtml
import app.effect.blur.Blur

/**
 * Acts as its own click listener for every header button and as an EventCenter observer, so one
 * instance receives both taps and chapter events.
 */
class DetailActivity: BaseActivity(), View.OnClickListener, EventCenter.EventObserver {
    /**
     * Null until setupChapterList runs after the background load, so onEvent and onChapterUnlocked
     * reach it only through safe calls and skip scrolling or refreshing before then.
     */
    private var layoutManager: ListLayoutManager? = null
    private var chapterAdapter: ChapterAdapter? = null
    private var chatAdapter: ChatAdapter? = null
    /**
     * Set once in initData from the intent JSON and then reused for ids, cover and the extras
     * passed to ImageActivity.
     */
    private var book: Book? = null
    /**
     * Kept so onDestroy can cancel the detail load started in bindBookInfo.
     */
    private var loadJob: Job? = null

    /**
     * Only events with the code "chapter" are handled, and data is treated as the chapter id. It
     * is formatted into the label, the list is redrawn, and the list scrolls to that chapter with
     * a 123 dp offset.
     */
    override fun onEvent(code: String, data: Any?) {
        if ("chapter" != code) {
            return
        }

        val bookLastChapter = findViewById<TextView>(R.id.bookLastChapter)
        // A missing bookRead text gives an empty format, so the label becomes empty rather than
        // failing.
        val readFmt = AppContext.instance.getAppJson().bookRead ?: ""

        val bookReadDesc = String.format(readFmt, data)
        bookLastChapter.text = bookReadDesc.parseHtml()

        chapterAdapter?.notifyDataSetChanged()

        // The position comes from looking up data's string form in the adapter's current chapter
        // list.
        layoutManager?.scrollToPositionWithOffset(
            BookManager.indexOfChapter(this.chapterAdapter?.data, data?.toString()),
            ScreenUtils.dpToPx(123f)
        )
    }

    /**
     * A missing or empty "book" extra closes the screen before any observer or listener is set up.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val bookJson = intent.getStringExtra("book")
        if (StringUtils.isNullOrEmpty(bookJson)) {
            finish()
            return
        }
        resetStatusBar()

        // Registered here and removed in onDestroy, so events arrive only while this screen
        // exists.
        EventCenter.addObserver(this)

        val statusBar = findViewById<View>(R.id.statusBar)
        // Sizes the spacer view to the system status bar height so the content starts below it.
        statusBar.layoutParams.height = ScreenUtils.getStatusBarHeight()

        findViewById<View>(R.id.btnBack).setOnClickListener(this)
        findViewById<View>(R.id.chapterAll).setOnClickListener(this)
        findViewById<View>(R.id.bookLastChapter).setOnClickListener(this)
        findViewById<View>(R.id.btnChat).setOnClickListener(this)
        findViewById<View>(R.id.bookLike).setOnClickListener(this)
        findViewById<View>(R.id.bookCollect).setOnClickListener(this)

        // btnBx gets its image here, but its click listener is attached later in bindBookInfo.
        findViewById<ImageView>(R.id.btnBx).setImageResource(R.mipmap.home_bx2)

        // If the JSON parses to null, bindBookInfo returns at once and the views stay unfilled.
        this.book = Gson().fromJson(bookJson, Book::class.java)
        bindBookInfo(this.book, intent.getBooleanExtra("transition", false))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.removeObserver(this)
        loadJob?.cancel()
        // The view is cleared before its bitmap is recycled, so it never draws a recycled bitmap.
        // Any exception during this cleanup is ignored.
        try {
            val blurView = findViewById<ImageView>(R.id.blurView)
            val drawable = blurView?.drawable
            blurView?.setImageDrawable(null)
            blurView?.setImageBitmap(null)
            if (drawable is BitmapDrawable) {
                drawable.bitmap?.recycle()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Opens the reader with the book, the chosen ids and the whole chapter list as JSON, then
     * records the purchase and caches the book record.
     */
    override fun onChapterUnlocked(bookId: String?, chapterId: String?) {
        val intent = Intent(context, ImageActivity::class.java)
        intent.putExtra("book", Gson().toJson(this.book))
        intent.putExtra("bookId", bookId)
        intent.putExtra("chapterId", chapterId)
        intent.putExtra("chapters", Gson().toJson(this.chapterAdapter?.data))
        startActivity(intent)

        // The label and list are refreshed whenever the chapter is recorded, that is whenever the
        // book id is not empty.
        val saved = BookManager.savePurchase(bookId, chapterId)
        if (saved) {
            val bookLastChapter = findViewById<TextView>(R.id.bookLastChapter)
            val readFmt = AppContext.instance.getAppJson().bookRead ?: ""
            val bookReadDesc = String.format(readFmt, chapterId)
            bookLastChapter.text = bookReadDesc.parseHtml()

            this.chapterAdapter?.notifyDataSetChanged()
        }
        BookManager.cacheBookRecord(this.book)
    }

    /**
     * Fills in the current book's id and the book itself for the three-argument openChapter.
     */
    private fun openChapter(chapter: Chapter?) {
        openChapter(this.book?.id, chapter, this.book)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> onBackPressed()
            R.id.chapterAll -> {
                val dialog = ChapterDialog(context)
                // The chapter list is handed to the dialog only once it is shown, and a long press
                // on an entry opens that chapter.
                dialog.setOnShowListener { _ ->
                    dialog.setChapters(this.chapterAdapter?.data, this.book?.id, this.book?.cover,
                        object : OnItemLongClickListener<Chapter> {
                            override fun onItemLongClick(target: Chapter?, view: View?, position: Int) {
                                openChapter(target)
                            }
                        })
                }
                dialog.show()
            }
            R.id.bookLastChapter -> {
                // Resumes reading only when a chapter is recorded for this book; otherwise the tap
                // does nothing.
                val unlocked = BookManager.getPurchaseInfo(this.book?.id)
                if (StringUtils.isNotEmpty(unlocked)) {
                    onChapterUnlocked(this.book?.id, unlocked)
                }
            }
            R.id.btnBx -> {
                startActivity(Intent(context, PrivateBookActivity::class.java))
            }
            R.id.btnChat -> {
                AdManager.startVideoActivity(context, null)
            }
            R.id.bookLike -> {
                // The toggle result drives only the icon, because init is left false and the label
                // text stays the same.
                setLikeState(BookManager.toggleLike(book?.id, false))
            }
            R.id.bookCollect -> {
                setCollectState(BookManager.toggleCollect(book?.id, false))
            }
        }
    }

    /**
     * Static fields are bound at once; the network-backed lists are filled later by the coroutine
     * below.
     */
    private fun bindBookInfo(book: Book?, fromTransition: Boolean?) {
        if (book == null) {
            return
        }
        val bookCover = findViewById<RoundImageView>(R.id.bookCover)
        bookCover.setNeedRadiu(true)
        bookCover.setRadiusInDip(6)
        ImageLoader.loadCover(bookCover, book.cover)

        findViewById<TextView>(R.id.bookTitle).text = book.title

        // With a recorded chapter, the label shows the bookRead format filled with that chapter.
        // Without one, it shows the plain bookReadDef text.
        val unlocked = BookManager.getPurchaseInfo(book.id)
        val appJson = AppContext.instance.getAppJson()
        if (StringUtils.isNotEmpty(unlocked)) {
            val readFmt = appJson.bookRead ?: ""
            val unlockedInfo = String.format(readFmt, unlocked)
            findViewById<TextView>(R.id.bookLastChapter).text = unlockedInfo.parseHtml()
        } else {
            val bookReadDef = appJson.bookReadDef
            findViewById<TextView>(R.id.bookLastChapter).text = bookReadDef
        }
        findViewById<TextView>(R.id.bookDescribe).text = book.describe

        findViewById<TextView>(R.id.chapterTitle).text = "章节"
        findViewById<TextView>(R.id.chapterAll).text = "章节列表"
        findViewById<TextView>(R.id.chatAll).text = "更多评论"
        findViewById<TextView>(R.id.chatTitle).text = "漫友评论"

        findViewById<TextView>(R.id.bookLook).text = "${book.getReadCount().formatCount()}w观看"

        // Passing true as init also sets the button labels, which happens only during this first
        // bind.
        setLikeState(BookManager.toggleLike(this.book?.id), true)
        setCollectState(BookManager.toggleCollect(this.book?.id), true)

        val btnBx = findViewById<RoundImageView>(R.id.btnBx)
        btnBx.setOnClickListener(this)
        btnBx.setNeedRadiu(true)
        btnBx.setRadiusInDip(6)

        // When the book has a type and a category list, the type is prepended as a green tag on a
        // copy, so book.category itself is left unchanged. A null category list gives an empty tag
        // list.
        var tags = book.category
        if (StringUtils.isNotEmpty(book.type) && book.category != null) {
            val category = Category()
            category.title = book.type
            category.color = "#28c445"
            tags = book.category?.toMutableList()?.apply { add(0, category) }
        }

        val flexboxLayout = findViewById<FlexboxLayout>(R.id.flexbox)
        BookManager.showCategoryTags(flexboxLayout, book.type, tags ?: ArrayList())

        // 背景模糊
        ImageLoader.loadBitmap(context, book.cover, object : Callback<Bitmap> {
            override fun onSuccess(bitmap: Bitmap) {
                // Draws the blurred cover into blurView, whose bitmap onDestroy later recycles. A
                // load error leaves the background as it is.
                Blur.blurInto(findViewById(R.id.blurView), bitmap, 600)
            }

            override fun onError(code: Int, error: String) {
            }
        })

        // load on a background dispatcher, then populate the views on the main thread; onDestroy
        // cancels the load, so a closed screen is neither kept nor bound
        loadJob = CoroutineScope(Dispatchers.IO).launch {
            // Waits 400 ms when the screen opened with a transition and 100 ms otherwise before
            // fetching.
            val delayTime = if (fromTransition == true) 400L else 100L
            delay(delayTime)

            // The three fetches run one after another on the IO dispatcher, and the UI is touched
            // only after all of them finish.
            val bookDetail = ConfigRepository.getBookDetail(book.id)

            val recommendBooks = ConfigRepository.getOtherBooks(shuffle = true)

            val chapters = ConfigRepository.getChapterList(book.id)

            // Adapters and views are created only here on the main thread, which is why the fields
            // above start null.
            withContext(Dispatchers.Main) {
                setupChapterList(chapters, book.cover)

                setupChatList(bookDetail?.chat)

                val bookRecommend = findViewById<BookRecommend>(R.id.recommend)
                bookRecommend.setData(recommendBooks)

                val adExpress = findViewById<AdExpress>(R.id.adExpress)
                adExpress.loadExpressAd()

                AdManager.showWithDelay(this@DetailActivity)
            }

        }
    }

    /**
     * Each call builds a new horizontal layout manager and adapter and replaces the fields used by
     * onEvent.
     */
    private fun setupChapterList(chapters: List<Chapter>?, imageUrl: String?) {
        val chapterList = findViewById<RecyclerView>(R.id.chapterList)
        chapterList.isNestedScrollingEnabled = false

        this.layoutManager = ListLayoutManager(context, RecyclerView.HORIZONTAL, false)
        chapterList.layoutManager = this.layoutManager

        this.chapterAdapter = ChapterAdapter(book?.id)
        this.chapterAdapter?.let {
            it.animationEnable = true
            it.setOnItemClickListener { adapter, view: View, i: Int ->
                run {
                    openChapter(this.chapterAdapter?.getItem(i))
                }
            }
        }
        chapterList.adapter = this.chapterAdapter

        // Overwrites every chapter's cover with the book cover before the list is shown, which
        // changes the fetched Chapter objects.
        chapters?.forEach { chapter -> chapter.cover = imageUrl }
        this.chapterAdapter?.setList(chapters)

        // After 200 ms, smoothly scrolls to the recorded chapter for this book, giving the list
        // time to lay out first.
        DelayedRunner.postDelayed(
            {
                val readIndex = BookManager.indexOfChapter(chapters, BookManager.getPurchaseInfo(book?.id))
                this.layoutManager?.smoothScrollToPosition(chapterList, null, readIndex)
            }, 200
        )
    }

    private fun setupChatList(chat: List<Chat>?) {
        // The comment list and its adapter are built only once; later calls just replace the data.
        if (this.chatAdapter == null) {
            val chatList = findViewById<RecyclerView>(R.id.chatList)
            chatList.isNestedScrollingEnabled = false
            chatList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            this.chatAdapter = ChatAdapter()
            this.chatAdapter?.let {
                it.setOnItemClickListener { _, _, _ ->
                }
            }
            chatList.adapter = this.chatAdapter
        }

        this.chatAdapter?.setList(chat)
    }

    /**
     * A null state counts as not collected, and the label is written only when init is true.
     */
    private fun setCollectState(liked: Boolean?, init: Boolean = false) {
        findViewById<TextView>(R.id.bookCollect).apply {
            setCompoundDrawablesWithIntrinsicBounds(
                if (liked == true) R.mipmap.collect else R.mipmap.collect_def, 0, 0, 0
            )
            if (init) text = "收藏"
        }
    }

    /**
     * A null state counts as not liked. On init, the label is a random number from 10000 to 30000,
     * passed through formatCount and followed by "w喜欢".
     */
    private fun setLikeState(liked: Boolean?, init: Boolean = false) {
        findViewById<TextView>(R.id.bookLike).apply {
            setCompoundDrawablesWithIntrinsicBounds(
                if (liked == true) R.mipmap.like else R.mipmap.like_def, 0, 0, 0
            )
            if (init) text = "${(
                10000 randomTo 30000
            ).formatCount()}w喜欢"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_detail
    }

}

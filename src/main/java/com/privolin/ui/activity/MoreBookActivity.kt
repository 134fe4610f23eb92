/*
 * Shows the details of a book passed as JSON in the intent: title, description and a rounded
 * cover. The JSON is parsed on an IO coroutine, then the book is stored and bound on the main
 * thread. The button opens MoreChapterDialog unless the session reports the book's limit is
 * reached; in that case, as with a "more" event from EventCenter, it opens the config's more path.
 * The observer is registered in initData after the book check and removed in onDestroy.
 */
package com.privolin.ui.activity

import android.os.Bundle
import android.widget.TextView
import ui.base.BaseActivity
import app.core.AppContext
import app.core.UserSession
import app.common.util.CommonUtils
import app.common.util.EventCenter
import app.common.util.ImageLoader
import app.common.util.StringUtils
import com.anythink.core.common.ui.component.RoundImageView
import com.privolin.entity.Book
import com.privolin.ui.dialog.MoreChapterDialog
import com.privolin.ui.widgets.ToolsBar
import com.google.gson.Gson
import com.zero.liquor.educate.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoreBookActivity : BaseActivity(),EventCenter.EventObserver {

    private var book: Book? = null

    override fun onEvent(event: String, value: Any?) {
        // Every other event name is ignored.
        if (StringUtils.equalsSafe("more", event)) {
            openMoreConfig()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val bookString  = getIntent().getStringExtra("book")
        // A missing book finishes the activity before the observer is registered or any view is
        // set up.
        if (StringUtils.isNullOrEmpty(bookString)) {
            finish()
            return
        }
        EventCenter.addObserver(this)
        findViewById<ToolsBar>(R.id.toolsBar).apply {
            setTitle("详情")
            applyTint()
            setOnToolsBarListener(object: ToolsBar.BackListener{
                override fun onBack() {
                    finish()
                }
            })
        }
        findViewById<TextView>(R.id.btnUnlock).apply{
            setText("查看")
            setOnClickListener { if (book != null) showMoreChapters() }
        }
        // Parsing runs on IO; the book is set and bound on Main, and a tap on the unlock button
        // before that does nothing.
        CoroutineScope(Dispatchers.IO).launch {
            val parsed = Gson().fromJson(bookString, Book::class.java)
            withContext(Dispatchers.Main) {
                book = parsed
                bindDetails()
            }
        }

    }

    private fun openMoreConfig() {
        val config = AppContext.instance.getConfig()
        config.more?.let {
            // Opens the path only when its text form is non-empty; if config.more is null, nothing
            // happens.
            if (StringUtils.isNotEmpty(it.path.toString())) {
                CommonUtils.openUrl(it.path.toString())
            }
        }
    }

    private fun showMoreChapters() {
        val session = UserSession.getInstance()
        // The limit is checked per book id; once it is reached, the config link replaces the
        // chapter dialog.
        if (session.isMoreBookLimitReached(book?.id)) {
            openMoreConfig()
            return
        }
        MoreChapterDialog(this).showBook(book)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.removeObserver(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_more
    }

    /**
     * Called only on the main thread after book is assigned; each field is read through a safe
     * call.
     */
    private  fun bindDetails() {

        findViewById<TextView>(R.id.title).apply {

            setText(book?.title)

        }
        findViewById<TextView>(R.id.describe).apply {

            setText(book?.describe)
        }

        // 获取您的ImageView引用
        val imageView: RoundImageView = findViewById(R.id.cover)

        // 启用圆角矩形
        imageView.setNeedRadiu(true)

        // 设置圆角大小为6dp
        imageView.setRadiusInDip(6)
        ImageLoader.loadCover(imageView, book?.cover)
    }
}

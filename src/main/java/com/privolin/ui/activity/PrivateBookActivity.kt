/*
 * Lists private books in a vertical RecyclerView below a spacer sized to the status bar. A back
 * button closes the activity. Tapping an item opens its detail page and passes the tapped row's
 * cover view along. initData ends by requesting the list with this activity as callback, and
 * onSuccess fills the adapter and logs a "private" event.
 */
package com.privolin.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseActivity
import app.core.AppContext
import app.callback.Callback
import app.chapter.adapter.BookPrivateAdapter
import app.common.util.BookManager
import app.common.util.ConfigRepository
import app.common.util.ScreenUtils
import com.privolin.entity.Book
import com.zero.liquor.educate.R

class PrivateBookActivity : BaseActivity(), Callback<MutableList<Book>?> {

    private var adapter: BookPrivateAdapter? = null

    override fun initData(savedInstanceState: Bundle?) {
        resetStatusBar()
        val statusBarHeight = ScreenUtils.getStatusBarHeight()

        findViewById<ImageView>(R.id.btnBack).apply {
            setOnClickListener { finish() }
        }
        val statusBar = findViewById<View>(R.id.statusBar)
        val layoutParams = statusBar.getLayoutParams()
        layoutParams.height = statusBarHeight
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        this.adapter = BookPrivateAdapter()
        adapter?.setOnItemClickListener { adapter, itemView, position ->
            BookManager.openDetail(context, adapter.getItem(position) as Book, itemView.findViewById(R.id.itemCover))
        }
        recyclerView.setAdapter(adapter)

        // The result arrives in onSuccess or onError.
        ConfigRepository.fetchPrivateBooks(false, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_private
    }

    /**
     * Errors are ignored, so the list stays empty if the first request fails.
     */
    override fun onError(code: Int, error: String) {

    }

    override fun onSuccess(list: MutableList<Book>?) {
        adapter?.setList(list)
        // Logged on each successful load, including one that returns a null list.
        AppContext.instance.onEventWithValue("private", "enter")
    }
}

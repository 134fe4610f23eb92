/*
 * Shows a vertical list of books for one category named by the launching intent, and opens a
 * book's detail view when a row is tapped. initData sets up the toolbar and list, then starts the
 * fetch with this activity as the callback. onSuccess fills the adapter, and onError leaves the
 * list as it was.
 */
package com.privolin.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseActivity
import app.callback.Callback
import app.chapter.adapter.BookTypeAdapter
import app.common.util.BookManager
import app.common.util.ConfigRepository
import com.privolin.entity.Book
import com.privolin.ui.widgets.ToolsBar
import com.zero.liquor.educate.R
import com.chad.library.adapter.base.BaseQuickAdapter

class TypeBookActivity : BaseActivity(), Callback<List<Book>?> {

    /**
     * Created in initData before the fetch starts, so onSuccess finds it set; the safe call only
     * guards the nullable type.
     */
    var adapter: BookTypeAdapter ?= null
    override fun getLayoutId(): Int {
       return R.layout.activity_book_type
    }

    override fun initData(savedInstanceState: Bundle?) {
        resetStatusBar()
        val toolsBar = findViewById<ToolsBar>(R.id.toolsBar)
        // The "type" extra is both the toolbar title and the key passed to fetchMoreBooks.
        val type = intent.getStringExtra("type")
        toolsBar.setTitle(type)
        toolsBar.setOnToolsBarListener(object : ToolsBar.BackListener {
            override fun onBack() {
               finish()
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(context,RecyclerView.VERTICAL,false))
        adapter = BookTypeAdapter()
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        }
        recyclerView.adapter = adapter
        // Started last, after the adapter is attached, so the books handed to onSuccess go
        // straight into a visible list.
        ConfigRepository.fetchMoreBooks(type, this)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int){
       // The cast relies on the adapter holding only Book items, which holds because onSuccess is
       // the only place that fills it. The tapped row's cover view goes along with the book.
       val book = adapter.getItem(position) as Book
        BookManager.openDetail(context, book, view.findViewById<ImageView>(R.id.itemCover))
    }

    override fun onError(code: Int, error: String) {

    }

    override fun onSuccess(data: List<Book>?) {
        // Replaces whatever the list held with the fetched books.
        adapter?.setList(data)
    }
}

/*
 * Bottom-sheet table of contents for one book. setChapters looks up the dialog's views, so it
 * needs them to exist already. It lists the given chapters plus one trailing "more" entry and
 * sizes the list to two-thirds of the screen height. It then scrolls to the chapter index that
 * BookManager derives from the book's purchase info. Tapping any row dismisses the dialog and
 * passes the tapped item to the listener 350 ms later.
 */
package com.privolin.ui.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContext
import ui.callback.OnItemLongClickListener
import app.chapter.adapter.ChapterDialogAdapter
import app.common.util.BookManager
import app.common.util.DelayedRunner
import app.common.util.ScreenUtils
import com.privolin.base.BaseDialog
import com.privolin.entity.Chapter
import com.privolin.ui.widgets.ListLayoutManager
import com.zero.liquor.educate.R

class ChapterDialog(context: Context) : BaseDialog(context, R.style.Dialog_Bottom) {


    var listener: OnItemLongClickListener<Chapter>? = null

    override fun dismiss() {
        super.dismiss()
        // Clearing the listener here is why the click handler copies it before calling dismiss.
        listener = null
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_chapter
    }

    override fun initViews() {
        applyLayoutParams(Gravity.BOTTOM, 0)
    }

    fun setChapters(datas: List<Chapter>?, bookId: String?, cover: String?, listener: OnItemLongClickListener<Chapter>?) {
        if (datas == null) {
            // A null list leaves the dialog untouched and the listener unset.
            return
        }
        this.listener = listener
        var title = findViewById<TextView>(R.id.dialogTitle)
        if (title!=null){
           title.text = "目录"
        }
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        var params = recyclerView?.getLayoutParams()
        if (params != null) {
            // Uses integer division: a 2400 px screen gives 2400/3*2 = 1600.
            params.height =  ScreenUtils.getScreenHeight()/3 * 2
        }
        val layoutManager = ListLayoutManager(getDialogContext(), RecyclerView.VERTICAL, false)
        recyclerView?.setLayoutManager(layoutManager)
        val chapterAdapter = ChapterDialogAdapter(bookId)
        chapterAdapter.setOnItemClickListener { adapter, view, position ->
            val chapter: Chapter? = chapterAdapter.getItem(position)
            // The listener is captured before dismiss clears this.listener.
            val savedListener = this.listener
            dismiss()
            // Notify after a short delay, once the dialog is closed
            DelayedRunner.postDelayed(Runnable {
                if (savedListener != null) {
                    savedListener.onItemLongClick(chapter, null, position)
                }
            }, 350)
        }
        recyclerView?.setAdapter(chapterAdapter)
        var books = arrayListOf<Chapter>()
        books.addAll(datas)
        // The extra entry carries only the cover, the bookMore2 text and itemCategory 1, which
        // sets it apart from real chapters. Tapping it also reaches the listener, with position
        // equal to datas.size.
        var more = Chapter()
        more.cover = cover
        more.name = AppContext.instance.getAppJson().bookMore2
        more.itemCategory = 1
        books.add(more)
        chapterAdapter.setList(books)
        val purchase = BookManager.getPurchaseInfo(bookId)
        // The index is looked up in datas, not books; positions still line up because the extra
        // entry is appended at the end.
        val index = BookManager.indexOfChapter(datas,purchase)
        layoutManager.smoothScrollToPosition(recyclerView,null,index)
    }
}

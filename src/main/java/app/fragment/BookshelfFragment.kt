package app.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.Callback
import app.chapter.adapter.BookShelfAdapter
import app.common.util.BookManager
import app.core.AppContext
import ui.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.privolin.entity.Book
import com.privolin.ui.widgets.BookRecommend
import com.privolin.ui.widgets.ToolsBar
import com.zero.liquor.educate.R

/**
 * Bookshelf grid of read books; the list is loaded on the first resume of page 2 and again each
 * time onBook fires.
 */
class BookshelfFragment : BaseFragment(), Callback<MutableList<Book>?> {
    private var adapter: BookShelfAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_bookshelf
    }

    /**
     * Guards the first load so that repeated resumes of page 2 do not reload the books or
     * recommendations.
     */
    private var dataLoaded = false
    override fun onBook() {
        super.onBook()
        BookManager.loadReadBooks(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val toolsBar: ToolsBar = requireView().findViewById<ToolsBar>(R.id.toolsBar)
        toolsBar.applyTint()
        toolsBar.setBackVisible(false)
        toolsBar.setTitle("书架")
        val recyclerView: RecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(
            getContext()?.let {
                GridLayoutManager(
                    it,
                    3,
                    RecyclerView.VERTICAL,
                    false
                )
            }
        )
        adapter = BookShelfAdapter()
        recyclerView.setAdapter(adapter)
        adapter?.setEmptyView(R.layout.widget_book_helf_empty)
        adapter?.setOnItemClickListener({ clickedAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            BookManager.openDetail(
                getContext(),
                clickedAdapter.getItem(position) as Book?,
                view.findViewById<ImageView>(R.id.itemCover)
            )
        })
        // The empty view is set just above, so its status text can be filled in before any data
        // arrives.
        val statusText = adapter?.emptyLayout?.findViewById<TextView>(R.id.statusText)
        statusText?.text = AppContext.instance.getAppJson().bookEmpty
    }

    override fun onPageResumed(position: Int) {
        super.onPageResumed(position)
        // Only the first resume of page 2 triggers the load; other pages and later resumes
        // leave the shelf as it is.
        if (2 == position && !dataLoaded) {
            dataLoaded = true
            BookManager.loadReadBooks(this)
            val recommend: BookRecommend =
                requireView().findViewById<BookRecommend>(R.id.recommend)
            recommend.loadRecommend()
        }
    }

    /**
     * Load errors are ignored, so the shelf keeps its last content or the empty view.
     */
    override fun onError(code: Int, error: String) {
    }

    override fun onSuccess(data: MutableList<Book>?) {
        adapter?.setList(data)
    }
}

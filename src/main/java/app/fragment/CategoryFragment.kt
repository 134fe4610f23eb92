/*
 * Shows a three-column grid of books filtered by two radio rows. One row holds categories read
 * from the app JSON, and the other holds the two fixed labels in mTypes. initView sets up the
 * toolbar, the total text and the grid. On the first resume of page 1, loadCategories builds both
 * rows and attaches check listeners. Each check stores the chosen index and calls loadBooks.
 * loadBooks sends the current category and type to ConfigRepository.fetchAllBooks, and the result
 * replaces the grid's contents through onSuccess or onError.
 */
package app.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.Callback
import app.chapter.adapter.BookAlbumAdapter
import app.common.util.ConfigRepository
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import ui.base.BaseFragment
import com.privolin.entity.Book
import com.privolin.ui.widgets.RadioGroupLayout
import com.privolin.ui.widgets.ToolsBar
import com.zero.liquor.educate.R

class CategoryFragment : BaseFragment(), Callback<MutableList<Book>?> {
    private var adapter: BookAlbumAdapter? = null
    /**
     * Stays null until the categories load, so onPageResumed builds the filter rows only once.
     */
    private var categories: List<String?>? = null
    /**
     * Index into categories, and also the id of the matching category button, because each
     * button's id is set to its loop index.
     */
    private var selectedCategory: Int = 0
    /**
     * Index into mTypes, and also the id of the matching type button.
     */
    private var mSelectedTypePosition: Int = 0

    /**
     * The order gives each button's id and the label sent to fetchAllBooks. For example, id 1
     * sends the second label.
     */
    private val mTypes = arrayListOf("最新", "人气")

    override fun initView(savedInstanceState: Bundle?) {
            val json = AppContext.instance.getAppJson()
        val toolsBar: ToolsBar = requireView().findViewById<ToolsBar>(R.id.toolsBar)
        toolsBar.applyTint()
        toolsBar.setBackVisible(false)
        toolsBar.setTitle(json.bookCategory)
        requireView().findViewById<TextView>(R.id.total).text = json.bookSubtitleTotal
        val recyclerView: RecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(
            GridLayoutManager(
                getContext(),
                3,
                RecyclerView.VERTICAL,
                false
            )
        )
        adapter = BookAlbumAdapter()
        recyclerView.setAdapter(adapter)
    }

    override fun onPageResumed(position: Int) {
        super.onPageResumed(position)
        // Built on the first resume of page 1 only; the null check stops the rows being rebuilt
        // on later resumes.
        if (1 == position && categories == null) {
            loadCategories()
        }
    }

    fun loadCategories() {
        // The loop below dereferences this list with !!, so the app JSON must supply a category
        // list when this runs.
        categories = AppContext.instance.getAppJson().category
        // Every button is 30dp tall, with 12dp side padding and margins, converted to pixels here.
        val height = ScreenUtils.dpToPx(30f)
        val padding = ScreenUtils.dpToPx(12f)
        // One params object is shared by all category buttons, giving each one a left and top
        // margin.
        val layoutParams: RadioGroup.LayoutParams =
            RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
        layoutParams.setMargins(padding, padding, 0, 0)
        val radioGroupLayout: RadioGroupLayout =
            requireView().findViewById<RadioGroupLayout>(R.id.radioGroup)
        // Clears any earlier buttons so that a rebuild does not duplicate the rows.
        radioGroupLayout.removeAllViews()
        var i = 0
        while (i < categories!!.size) {
            val radioButton = RadioButton(radioGroupLayout.getContext())
            // Because the id equals the index, checkedId in the listener can be used directly as
            // selectedCategory.
            radioButton.setId(i)
            radioButton.setButtonDrawable(null)
            radioButton.setHeight(height)
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            radioButton.setTextColor(
                AppCompatResources.getColorStateList(
                    radioGroupLayout.getContext(),
                    R.color.tab_class_color
                )
            )
            radioButton.setBackgroundResource(R.drawable.tab_selector_class_tab)
            radioButton.setPadding(padding, 0, padding, 0)
            radioButton.setGravity(Gravity.CENTER)
            radioButton.setLayoutParams(layoutParams)
            // A null category entry is shown as an empty label.
            radioButton.setText(categories?.get(i) ?: "")
            radioButton.setSelected(i == selectedCategory)
            radioGroupLayout.addView(radioButton)
            i++
        }
        // The listener is attached before check is called, so the initial check goes through the
        // same path that stores the index and loads books.
        radioGroupLayout.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            this.selectedCategory = checkedId
            this.loadBooks()
        }
        radioGroupLayout.check(selectedCategory)
        val radioType: RadioGroupLayout = requireView().findViewById<RadioGroupLayout>(R.id.radioType)
        val typeLayoutParams: RadioGroup.LayoutParams =
            RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height)
        // Type buttons get only a left margin, with no top margin.
        typeLayoutParams.setMargins(padding, 0, 0, 0)
        radioType.removeAllViews()
        i = 0
        while (i < mTypes.size) {
            val radioButton = RadioButton(radioGroupLayout.getContext())
            radioButton.setId(i)
            radioButton.setButtonDrawable(null)
            radioButton.setHeight(height)
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            radioButton.setTextColor(
                AppCompatResources.getColorStateList(
                    radioGroupLayout.getContext(),
                    R.color.tab_class_color
                )
            )
            radioButton.setBackgroundResource(R.drawable.tab_selector_class_tab)
            radioButton.setPadding(padding, 0, padding, 0)
            radioButton.setGravity(Gravity.CENTER)
            radioButton.setLayoutParams(typeLayoutParams)
            radioButton.setText(mTypes.get(i))
            radioButton.setSelected(i == this.mSelectedTypePosition)
            radioType.addView(radioButton)
            i++
        }
        radioType.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            this.mSelectedTypePosition = checkedId
            this.loadBooks()
        }
        // Requests books for the current category and type once both rows are built.
        loadBooks(true)
        radioType.check(mSelectedTypePosition)
    }

    fun loadBooks(first: Boolean = false) {
        // A null list or a null entry is sent as an empty category string.
        val category = categories?.get(selectedCategory) ?: ""
        val type: String = mTypes[mSelectedTypePosition]
        // The answer comes back to this fragment through onSuccess or onError.
        ConfigRepository.fetchAllBooks(category, type, this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }

    override fun onError(code: Int, error: String) {
        // The grid drops the earlier filter's books and the error is shown.
        adapter?.setList(null)
        ToastUtils.showToast(error)
    }

    override fun onSuccess(data: MutableList<Book>?) {
        // The fetched list replaces everything the grid showed before.
        adapter?.setList(data)
    }
}

/*
 * Shows a row of text tabs with one selected position: the selected tab gets bold text and a
 * visible rounded indicator filled with `color`, and the others get normal text and an invisible
 * indicator. A click on any item goes through the listener set in init to selectTab. selectTab
 * stores the new position, rebinds every row, and then passes the clicked string and its position
 * on to `listener`.
 */
package app.chapter.adapter

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.common.util.ScreenUtils
import ui.callback.ItemCheckable
import ui.callback.OnItemClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zero.liquor.educate.R

class TabAdapter2(list: MutableList<String>?, var color: Int,
    listener: OnItemClickListener<String>, lockChecker: ItemCheckable
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_home_tab, list) {
    /**
     * Starts at 0, so the first tab is drawn as selected before any click.
     */
    private var selectedPosition: Int = 0
    var listener: OnItemClickListener<String>? = listener
    var lockChecker: ItemCheckable? = lockChecker

    init {
        setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            selectTab(
                view,
                position
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        val text: TextView = holder.getView<TextView>(R.id.item_tab_text)
        text.setText(item)
        // Selection is checked against the holder's absolute adapter position at bind time, so
        // rows update only when they are rebound.
        text.setTypeface(Typeface.defaultFromStyle((if (isSelected(holder.getAbsoluteAdapterPosition())) Typeface.BOLD else Typeface.NORMAL)))

        val indicator: View = holder.getView<View>(R.id.item_tab_indicator)
        // A new drawable is built on every bind, so a change to `color` shows once the rows are
        // rebound.
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(color)
        gradientDrawable.setCornerRadius(ScreenUtils.dpToPx(3f).toFloat())
        indicator.setBackground(gradientDrawable)
        indicator.setVisibility(if (isSelected(holder.getAbsoluteAdapterPosition())) View.VISIBLE else View.INVISIBLE)
    }

    fun isSelected(position: Int): Boolean {
        return position == selectedPosition
    }

    fun selectTab(view: View, position: Int) {
        // Switching is skipped while the checker reports true
        if (lockChecker?.isItemEnabled() != true) {
            // A click on the tab that is already selected returns here, so `listener` fires only
            // on a real change.
            if (this.selectedPosition == position) {
                return
            }
            this.selectedPosition = position
            // Every row is rebound, so the old tab loses its bold text and indicator and the new
            // one gains them.
            notifyDataSetChanged()
            listener?.onItemClick(view, data.get(position), position)
        }
    }
}

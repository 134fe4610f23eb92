/*
 * Shows a row of string tabs and keeps one selected index. A tap calls selectTab, which stores the
 * index, redraws every row so convert can restyle it, and tells the constructor's listener. The
 * selected tab is bold at 20dip and the others are normal at 16dip.
 */
package app.chapter.adapter

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ui.callback.OnItemLongClickListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zero.liquor.educate.R

/**
 * tab 适配
 */
class TabAdapter(listener : OnItemLongClickListener<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tab) {

    private var onTabSelectListener: OnItemLongClickListener<String>? = null

    init {
        onTabSelectListener=listener
        // Sends taps to selectTab through onTabClick.
        setOnItemClickListener({ adapter, view, position ->
            onTabClick(adapter,view,position)
        })
    }

    var selectedPosition = 0

    private fun onTabClick(adapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
        selectTab(itemView,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.itemTab).apply {
            text=item
            // Selection is matched by adapter position, so with the index at 2 only the third tab
            // is drawn bold and enlarged.
            val selected=holder.absoluteAdapterPosition == selectedPosition
            isSelected = selected
            typeface = Typeface.defaultFromStyle(if (selected) Typeface.BOLD else Typeface.NORMAL)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (selected) 20f else 16f)
        }
    }

    fun getSelectedItem(): String {
        return getItem(selectedPosition) ?: ""
    }

    fun selectTab(itemView: View,position: Int) {
        // Tapping the current tab again changes nothing and does not call the listener.
        if (position == selectedPosition) return
        selectedPosition = position
        // A full refresh restyles both the old tab and the new one.
        notifyDataSetChanged()
        // The listener gets the tab text, the tapped view and the index through its
        // onItemLongClick method.
        onTabSelectListener?.onItemLongClick(getItem(position) ?: "",itemView, position)
    }

    fun resetSelection(){
        // Only the index changes here; rows already on screen keep their styling until they are
        // rebound.
        selectedPosition=0
    }
}

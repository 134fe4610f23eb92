/*
 * Holder that gives subclasses the item's context and a typed findViewById on the item view.
 */
package ui.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder2(view: View) : RecyclerView.ViewHolder(view) {

    val context: Context
        get() = itemView.context

    fun <T : View> getView(viewId: Int): T {
        return itemView.findViewById(viewId)
    }
}

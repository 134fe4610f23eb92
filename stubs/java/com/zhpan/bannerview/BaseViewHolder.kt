// Stand-in for the banner library's page holder: it holds one page's view and finds the views in it.
package com.zhpan.bannerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <V : View> findViewById(id: Int): V = checkNotNull(itemView.findViewById<V>(id)) { "no view with id $id in the page" }
}

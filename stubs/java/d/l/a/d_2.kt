// Stand-in for the banner library's page holder (BaseViewHolder), under the short name its
// callers use: it holds one page's view and finds the views in it.
package d.l.a

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class d_2<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun <V : View> a(id: Int): V = checkNotNull(itemView.findViewById<V>(id)) { "no view with id $id in the page" }
}

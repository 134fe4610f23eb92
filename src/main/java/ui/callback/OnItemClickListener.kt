/*
 * Callback for a click on a list item, passing the item's data and position.
 */
package ui.callback

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(v: View?, data: T, position: Int)
}

/*
 * Callback for a long press on a list item; the data may be null.
 */
package ui.callback

import android.view.View

interface OnItemLongClickListener<T> {
    fun onItemLongClick(data: T?, v: View?, position: Int)
}

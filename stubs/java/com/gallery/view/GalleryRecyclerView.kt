// Stand-in for the app's gallery view: a horizontal RecyclerView whose items snap to its
// centre. It tracks the item nearest the centre, tells its listener when that changes, and can
// fade (alpha) the items by their distance from the centre.
package com.gallery.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

class GalleryRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {
    private var selectedPosition = 0
    private var onItemSelected: ((Int) -> Unit)? = null
    private var alphaItem = false
    private val snapHelper = LinearSnapHelper()

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        onItemSelected = listener
    }

    fun getSelectedPosition(): Int = selectedPosition

    /** The app only turns greying off (false), which is this stand-in's only look. */
    @Suppress("UNUSED_PARAMETER")
    fun setGreyItem(grey: Boolean) {}

    /** Fades the items the further they are from the centre. */
    fun setAlphaItem(alpha: Boolean) {
        alphaItem = alpha
        styleItems()
    }

    /** Lays the items out in a row that snaps the nearest item to the centre. */
    fun setUp() {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        if (onFlingListener == null) snapHelper.attachToRecyclerView(this)
    }

    /** Clears the selection: back to the first item. */
    fun resetSelection() {
        selectedPosition = 0
        scrollToPosition(0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        styleItems()
        if (scrollState == SCROLL_STATE_IDLE) updateSelection()
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        styleItems()
        // A scroll made by code, not by a drag or fling, ends at once.
        if (scrollState == SCROLL_STATE_IDLE) updateSelection()
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) updateSelection()
    }

    /** How far [child] is from the centre, from 0 (centred) to 1 (a whole item width or more). */
    private fun distance(child: View): Float {
        val childCentre = (child.left + child.right) / 2f
        return min(1f, abs(childCentre - width / 2f) / child.width.coerceAtLeast(1))
    }

    private fun updateSelection() {
        var nearest: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (nearest == null || distance(child) < distance(nearest)) nearest = child
        }
        val position = nearest?.let { getChildAdapterPosition(it) } ?: NO_POSITION
        if (position != NO_POSITION && position != selectedPosition) {
            selectedPosition = position
            onItemSelected?.invoke(position)
        }
    }

    private fun styleItems() {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val d = distance(child)
            child.alpha = if (alphaItem) 1f - 0.5f * d else 1f
        }
    }
}

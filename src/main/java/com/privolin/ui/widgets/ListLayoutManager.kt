/*
 * Linear layout manager whose smoothScrollToPosition hands RecyclerView a CenterSmoothScroller.
 * The scroll then ends with the target item's centre on the list's centre and moves at a fixed
 * speed per pixel.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 平滑滚动时将目标项居中显示，并可控制滚动速度。
 */
class ListLayoutManager(
    context: Context,
    orientation: Int, reverseLayout: Boolean,
    /**
     * 控制滚动速度
     */
    private var scrollSpeed: Float = 0.1f
) : LinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * 捕获水平滚动时抛出的IndexOutOfBoundsException，避免崩溃。
     */
    override fun scrollHorizontallyBy(
        dx: Int, recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        return try {
            super.scrollHorizontallyBy(dx, recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
            // Returning 0 tells RecyclerView that none of dx was consumed.
            0
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val smoothScroller = CenterSmoothScroller(recyclerView?.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    inner class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        /**
         * Returns the signed shift that puts the view's centre on the box's centre, ignoring
         * snapPreference. For example, a box of 0..1000 and a view of 100..300 give 500 − 200 =
         * 300.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int,
            snapPreference: Int): Int {
            /*居中显示*/
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // The value is milliseconds per pixel, so the default 0.1f moves 1000 px in about 100
            // ms at any screen density.
            return scrollSpeed
        }

        override fun getVerticalSnapPreference(): Int {
            return LinearSmoothScroller.SNAP_TO_START
        }

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // The scroller asks for a direction before the target is laid out, and the outer
            // manager answers from its own orientation and children.
            return this@ListLayoutManager.computeScrollVectorForPosition(targetPosition)
        }
    }

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}

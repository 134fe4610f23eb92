// Stand-in for the ad SDK's RoundImageView: an ImageView that, when asked, clips its content to
// a rectangle with rounded corners of the given radius in dp.
package com.anythink.core.common.ui.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var needRadius = false
    private var radiusPx = 0f
    private val clip = Path()
    private val bounds = RectF()

    fun setNeedRadiu(need: Boolean) {
        needRadius = need
        invalidate()
    }

    fun setRadiusInDip(dip: Int) {
        radiusPx = dip * resources.displayMetrics.density
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!needRadius || radiusPx <= 0f) {
            super.onDraw(canvas)
            return
        }
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clip.reset()
        clip.addRoundRect(bounds, radiusPx, radiusPx, Path.Direction.CW)
        val saved = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restoreToCount(saved)
    }
}

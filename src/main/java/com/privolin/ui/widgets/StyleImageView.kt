/*
 * Round image view that multiplies its images by a gray tint when its context is an Activity and
 * ScreenUtils.hasBlackColorRes returns false for that Activity. Any other context, including a
 * wrapper around an Activity, leaves images untouched. Both setters apply the same filter colour
 * and mode.
 */
package com.privolin.ui.widgets

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import app.common.util.ScreenUtils
import com.anythink.core.common.ui.component.RoundImageView

class StyleImageView : RoundImageView {

    /**
     * MULTIPLY scales each channel by 0xCC/0xFF, so a white pixel becomes (204, 204, 204).
     */
    private val tintColor = Color.parseColor("#CCCCCC")

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (bm != null) {
            if (context is Activity) {
                val activity = context as Activity
                if (!ScreenUtils.hasBlackColorRes(activity)) {
                    val bitmapDrawable = BitmapDrawable(resources, bm)
                    bitmapDrawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
                    // The tinted drawable goes straight to the superclass and skips this class's
                    // setImageDrawable; the bitmap is then still passed to super.setImageBitmap.
                    super.setImageDrawable(bitmapDrawable)
                }
            }
        }
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable != null) {
            if (context is Activity) {
                val activity = context as Activity
                if (!ScreenUtils.hasBlackColorRes(activity)) {
                    // The drawable is mutated first, so the filter does not reach other users of
                    // the same resource.
                    drawable.mutate().colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
                }
            }
        }
        super.setImageDrawable(drawable)
    }
}

/*
 * Text view that can take a solid, rounded background: setRoundBackground builds a new
 * GradientDrawable with the given colour and a corner radius in pixels, and it replaces any
 * earlier background.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientTextView : AppCompatTextView {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {

    }

    fun setRoundBackground(radius: Float, color: Int) {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = radius
        background = drawable
    }
}

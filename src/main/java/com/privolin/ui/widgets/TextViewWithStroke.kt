/*
 * Text view that outlines its text by drawing a second, unattached TextView behind it. The helper
 * is built from the same attributes and then takes this view's layout params, measure specs,
 * bounds, text and gravity. onDraw restyles the helper's paint to a white 5px fill-and-stroke and
 * draws it onto the same canvas before this view's own text.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class TextViewWithStroke : AppCompatTextView {
    // 在正文下方绘制描边文字的辅助TextView
    private var shadowView: TextView? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        shadowView = TextView(context, attrs, defStyleAttr)
    }

    fun applyStroke() {
        shadowView!!.paint.let {
            it.strokeWidth = 5F
            it.style = Paint.Style.FILL_AND_STROKE
        }
        shadowView?.setTextColor(Color.parseColor("#FFFFFF"))
        shadowView?.gravity = this.gravity

    }

    override fun onDraw(canvas: Canvas?) {
        // The helper is drawn first so that this view's text lies on top of the wider white
        // outline.
        applyStroke()
        shadowView!!.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // View.draw does not offset by position, so only the size of these bounds matters when the
        // helper draws into this canvas.
        shadowView!!.layout(left, top, right, bottom)
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // Text is copied to the helper here, during measure, and in onTextChanged.
        shadowView!!.text.let {
            if (it == null || it != text) {
                shadowView!!.text = text
                postInvalidate()
            }
        }

        shadowView!!.measure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * A view of fixed size is not measured again when its text changes, so the helper takes the
     * new text here too.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // onTextChanged can run from the TextView constructor before shadowView is assigned, so
        // the safe call skips the helper in that case.
        shadowView?.text = text
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        shadowView!!.layoutParams = params
        super.setLayoutParams(params)
    }
}

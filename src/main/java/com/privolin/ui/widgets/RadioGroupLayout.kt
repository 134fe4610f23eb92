/*
 * RadioGroup that lays its children out in wrapping rows instead of a single line. onMeasure walks
 * the children left to right and opens a new row whenever the next child plus padding would pass
 * the spec width; the height is the sum of each row's tallest child. onLayout repeats the same
 * walk against the final width to place the children. The two passes agree only because they use
 * the same margins, measured sizes and padding, so any change to one must be mirrored in the
 * other.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import kotlin.math.max

class RadioGroupLayout : RadioGroup {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    //按行排列child，超出宽度时换行
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val count = childCount
        val width = r - l
        var childLeft = paddingLeft
        var childTop = paddingTop
        var curLineHeight = 0
        for (i in 0 until count) {
            val childView = getChildAt(i)
            // Children added to a RadioGroup get RadioGroup.LayoutParams, which is a
            // MarginLayoutParams subclass, so the cast holds for them.
            val layoutParams = childView.layoutParams as MarginLayoutParams
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            // A child that does not fit starts a new row at the left padding. A first child wider
            // than the view also takes this branch, but curLineHeight is still 0 then, so childTop
            // does not move.
            if (childLeft + layoutParams.leftMargin + childWidth + layoutParams.rightMargin + paddingRight > width) {
                //换行
                childLeft = paddingLeft
                childTop += curLineHeight
                curLineHeight = getChildAt(i).measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
            } else {
                curLineHeight = max(curLineHeight, childHeight + layoutParams.topMargin + layoutParams.bottomMargin)
            }
            val lc = childLeft + layoutParams.leftMargin
            val tc = childTop + layoutParams.topMargin
            childView.layout(lc, tc, lc + childWidth, tc + childHeight)
            //自增当前的childLeft = childLeft + leftMargin + childWidth + rightMargin
            childLeft += layoutParams.leftMargin + childView.measuredWidth + layoutParams.rightMargin
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)          //具体的值和match_parent都为具体值
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        // Children are measured against the parent's own specs, with padding not subtracted.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        var width = 0  //宽度是根据所有内容自己的决定的
        var height = 0  //高度是根据所有内容自己的决定的
        val count = childCount
        var curLineWidth = 0   //当前行的宽度
        var curLineHeight = 0  //当前行中child高度的最大值

        if (count > 0) {
            for (i in 0 until count) {
                val childView = getChildAt(i)
                val layoutParams = childView.layoutParams as MarginLayoutParams
                /*
                 * 当前child占用的宽度 = childWidth + leftMargin + rightMargin
                 * 1. 如果加上当前child后超出可用宽度就换行，否则把child放在同一行
                 * 2. 更新当前行的宽度和高度 curLineWidth、curLineHeight
                 * 3. 如果是最后一个child，累加当前行的高度并更新总宽度
                 */
                val childWidth = childView.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                val childHeight = childView.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin

                // For example, take specWidth 300, padding of 10 per side and three children 100
                // wide with margins. The first two fit (120 and 220), but the third gives 320 >
                // 300 and opens a second row, so the content width is 200 + 20 = 220. A spec width
                // of 0 puts every child on its own row.
                if (curLineWidth + childWidth + paddingLeft + paddingRight > specWidth) {
                    //换下一行
                    height += curLineHeight
                    width = curLineWidth.coerceAtLeast(width)
                    curLineHeight = childHeight
                    curLineWidth = childWidth
                } else {
                    curLineHeight = max(curLineHeight, childHeight)
                    curLineWidth += childWidth
                }

                // The last row is never closed by a wrap, so it is added here.
                if (i == count - 1) {
                    height += curLineHeight
                    width = curLineWidth.coerceAtLeast(width)
                }
            }
        }
        width += paddingLeft + paddingRight
        height += paddingTop + paddingBottom
        // Only an EXACTLY spec is used as is; under AT_MOST or UNSPECIFIED the content size is
        // reported without being clamped to the spec.
        setMeasuredDimension(if (widthMode == MeasureSpec.EXACTLY) specWidth else width,
            if (heightMode == MeasureSpec.EXACTLY) specHeight else height)
    }


}

/*
 * Inflates a title bar layout into itself, sizes its top spacer to the status bar height, and
 * forwards taps on the back icon to an optional BackListener. Callers can then set the title, back
 * visibility, tint and listener in any order.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.common.util.ScreenUtils

import com.zero.liquor.educate.R

class ToolsBar : ConstraintLayout {
    interface BackListener {
        fun onBack()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        // Inflation must come before initViews, because initViews looks up viewStatus and viewBack
        // among the children this call adds.
        LayoutInflater.from(context).inflate(R.layout.widget_tools_bar, this)
        initViews(context, attrs)
    }

    private var listener: BackListener? = null


    private fun onBackClick(view: View?) {
         // With no listener set, the tap is ignored; otherwise the latest listener passed to
         // setOnToolsBarListener receives it.
         listener?.onBack()
    }

    fun initViews(context: Context, set: AttributeSet?) {

        findViewById<View>(R.id.viewStatus).layoutParams.height = ScreenUtils.getStatusBarHeight()

        findViewById<ImageView>(R.id.viewBack).setOnClickListener {
            onBackClick(it)
        }

    }

    fun setBackVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.viewBack).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun applyTint() {
        // The back icon and the title take the same title color resource, so they always match
        // after tinting.
        findViewById<ImageView>(R.id.viewBack).setColorFilter(ContextCompat.getColor(context,R.color.title))
        findViewById<TextView>(R.id.viewTitle).setTextColor(ContextCompat.getColor(context,R.color.title))
    }

    fun setOnToolsBarListener(listener: BackListener){
        this.listener = listener
    }


    fun setTitle(title: String?) {
        findViewById<TextView>(R.id.viewTitle).text = title
    }

}

/*
 * Shows one section of cartoon entries: a title, an optional horizontal tab strip, a wrapping grid
 * of CartoonItemView cells, a change button and a more button. setData fills the section from a
 * CartoonIndexItem and stores the layout type, column count, title and category colour that later
 * grid rebuilds and the more button read, so it should run before either is used. The change
 * button and each tab click ask ConfigRepository for a new list with this view as the callback.
 * onSuccess rebuilds the grid through setCartoons, while onError only restores the change button's
 * label.
 */
package com.privolin.ui.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.Callback
import ui.callback.ItemCheckable
import ui.callback.OnItemClickListener
import app.chapter.adapter.TabAdapter2
import app.ui.cartoon.CartoonItemView
import app.common.util.ConfigRepository
import app.common.util.Logger
import app.common.util.ScreenUtils
import com.privolin.entity.CartoonIndexItem
import com.privolin.entity.CartoonItem
import com.privolin.entity.CartoonItemStyle
import com.privolin.ui.activity.TypeBookActivity
import com.google.android.flexbox.FlexboxLayout
import com.zero.liquor.educate.R

class CartoonContainerView : ConstraintLayout, View.OnClickListener,
    OnItemClickListener<String>, ItemCheckable, Callback<List<CartoonItem>?> {

    private var changeView: GradientTextView? = null
    /**
     * 0 picks the 44dp width reserve in setCartoons, and any other value picks 38dp; the value is
     * also handed to each cell's bind.
     */
    private var layoutType = 0
    /**
     * Divisor for the cell width in setCartoons, so it must not be 0.
     */
    private var columnCount = 2
    /**
     * Null until setData runs; the more button sends it as the type extra.
     */
    private var title: String? = null
    private var categoryColor = Color.parseColor("#999999")

    override fun isItemEnabled(): Boolean {
        return false
    }

    override fun onItemClick(view: View?, subCategory: String, position: Int) {
        // The chosen tab is only logged; the fetch takes no tab argument, and its result arrives
        // in onSuccess or onError.
        Logger.logDebug("onSelected-->item:$subCategory")
        ConfigRepository.fetchCategoryIndex(this)
    }

    override fun onSuccess(t: List<CartoonItem>?) {
        changeView?.text = "换一换"
        setCartoons(t)
    }

    override fun onError(code: Int, msg: String) {
        // On failure the grid keeps the cells it already shows.
        changeView?.text = "换一换"
    }

    private fun setCartoons(list: List<CartoonItem>?) {
        var listView = findViewById<FlexboxLayout>(R.id.view_item_list)
        // Clearing first makes every call replace the grid instead of appending to it; a null or
        // empty list leaves the grid empty.
        listView.removeAllViews()
        if (list != null) {
            val listSize: Int = list.size
            if (!list.isNullOrEmpty()) {
                // Each cell gets an equal share of the screen width after a fixed reserve. For
                // example, at 3x density on a 1080 px screen with two columns, 44dp is 132 px and
                // each cell is (1080 − 132) / 2 = 474 px wide.
                var width =
                    (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(44f)) / columnCount
                if (layoutType != 0) {
                    width =
                        (ScreenUtils.getScreenWidth() - ScreenUtils.dpToPx(38f)) / columnCount
                }
                val margin = ScreenUtils.dpToPx(3f)
                val bottomMargin = ScreenUtils.dpToPx(6f)
                for (i in 0 until listSize) {
                    val cartoonView = CartoonItemView(listView.context)
                    val layoutParams = FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.setMargins(margin, 0, margin, bottomMargin)

                    listView.addView(cartoonView, layoutParams)
                    // bind gets the same width that the layout params use, plus the section's
                    // layout type and category colour.
                    cartoonView.bind(list[i], width, layoutType, categoryColor)
                }
            }
        }
    }

    fun setTabs(list: List<String>?, itemStyle: CartoonItemStyle?) {
        // A null or empty list leaves the tab strip untouched, so it keeps whatever visibility the
        // layout gave it.
        if (list != null && !list.isNullOrEmpty()) {
            findViewById<TextView>(R.id.view_item_subtitle).let {
                // Without a style the subtitle keeps its current colour and text; a malformed
                // tabColor makes Color.parseColor throw.
                if (itemStyle != null) {
                    it.setTextColor(Color.parseColor(itemStyle.tabColor))
                    it.text = itemStyle.subTitle
                }
            }
            val tabPanel: RecyclerView = findViewById(R.id.view_item_tab)
            tabPanel.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
            tabPanel.layoutManager = layoutManager
            tabPanel.adapter = TabAdapter2(
                list.toMutableList(),
                Color.parseColor(itemStyle?.categoryColor ?: "#999999"),
                this,
                this
            )
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
        // Inflating with this view as root attaches the layout's views to this container, which is
        // what lets the findViewById calls here and in the other methods find them.
        LayoutInflater.from(context).inflate(R.layout.view_cartoons, this)
        changeView = findViewById<GradientTextView>(R.id.view_item_change)
        changeView?.text = "换一换"
        changeView?.setOnClickListener(this)
        changeView?.setRoundBackground(ScreenUtils.dpToPx(18f).toFloat(), Color.parseColor("#FAF7F7"))

        findViewById<View>(R.id.view_item_more).setOnClickListener(this)
    }

    @SuppressLint("WrongConstant")
    fun setData(cartoonLayout: CartoonIndexItem, layoutType: Int, columnCount: Int) {
        // These fields are stored before setCartoons below, which reads layoutType, columnCount
        // and categoryColor.
        this.layoutType = layoutType
        this.columnCount = columnCount
        this.title = cartoonLayout.title
        val itemStyle = cartoonLayout.style
        this.categoryColor = Color.parseColor(itemStyle?.categoryColor ?: "#999999")
        findViewById<TextView>(R.id.view_item_title).text = cartoonLayout.title
        findViewById<GradientTextView>(R.id.view_item_more).let {
            updateMoreView(it, cartoonLayout.isMore, cartoonLayout.style)
        }

        setCartoons(cartoonLayout.list)

        // Without a style the root keeps its previous background, so a reused view may still show
        // an older gradient.
        if (itemStyle != null) {
            val drawableBG = GradientDrawable()
            drawableBG.colors = intArrayOf(Color.parseColor(itemStyle.startColor),
                Color.parseColor(itemStyle.endColor))
            drawableBG.cornerRadius = 0F
            drawableBG.gradientType = GradientDrawable.LINEAR_GRADIENT
            drawableBG.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            findViewById<View>(R.id.view_item_root).background = drawableBG
        }
    }

    fun updateMoreView(view: GradientTextView, isMore: Boolean, style: CartoonItemStyle?) {
        view.visibility = if (isMore) View.VISIBLE else View.GONE
        view.text = "更多"
        if (style != null) {
            view.setRoundBackground(ScreenUtils.dpToPx(12f).toFloat(), Color.parseColor(style.moreColor))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_item_change -> {
                ConfigRepository.fetchChangedCartoons(this)
            }

            R.id.view_item_more -> {
                val intent = Intent(context, TypeBookActivity::class.java)
                // title is null if setData has not run yet.
                intent.putExtra("type", title)
                context.startActivity(intent)
            }
        }
    }
}

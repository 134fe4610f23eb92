// Stand-in for the banner library's BannerViewPager, with the members its callers use: a
// ViewPager2 whose pages the adapter (BaseBannerAdapter) fills from a list, that
// turns to the next page every interval, tells a page click, and draws a row of dots for the
// pages.
package com.zhpan.bannerview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import android.widget.FrameLayout
import kotlin.math.abs

class BannerViewPager<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /** The page style that shows the neighbouring pages, scaled down, at both sides. */
        const val MULTI_PAGE_SCALE = 8
        private const val SCALE = 0.85f
        private const val REVEAL_DP = 20
    }

    private val pager = ViewPager2(context)
    private val dots = Dots(context)
    private var pageAdapter: BaseBannerAdapter<T>? = null
    private var data: List<T> = emptyList()
    private var pageClick: ((View, Int) -> Unit)? = null
    private var interval = 3000L
    private var scrollDuration = 0L
    private var pageStyle = 0
    private var pageMargin = 0
    private val autoScroll = Handler(Looper.getMainLooper())
    private val next = Runnable { turnPage() }

    init {
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(dots, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        pager.adapter = Pages()
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                dots.invalidate()
            }
        })
    }

    /** Sets the adapter that fills the pages. */
    fun setAdapter(adapter: BaseBannerAdapter<T>) {
        pageAdapter = adapter
        pager.adapter?.notifyDataSetChanged()
    }

    /** Sets what a click on a page does; it hears the page's view and position. */
    fun setOnPageClickListener(listener: (View, Int) -> Unit) {
        pageClick = listener
    }

    /** Sets the size of the page dots, in pixels. */
    fun setIndicatorSliderWidth(px: Int) {
        dots.size = px
        dots.requestLayout()
    }

    /** Sets the colours of the dots of the other pages and of the current page. */
    fun setIndicatorSliderColor(normalColor: Int, checkedColor: Int) {
        dots.normalColor = normalColor
        dots.checkedColor = checkedColor
        dots.invalidate()
    }

    /** Sets the page style; MULTI_PAGE_SCALE shows the neighbouring pages. */
    fun setPageStyle(style: Int) {
        pageStyle = style
        applyPageStyle()
    }

    /** Sets the time between two page turns, in milliseconds. */
    fun setInterval(ms: Int) {
        interval = ms.toLong()
        restartAutoScroll()
    }

    /** Sets the space between two pages, in pixels. */
    fun setPageMargin(px: Int) {
        pageMargin = px
        applyPageStyle()
    }

    /** Sets how long a page turn takes, in milliseconds. */
    fun setScrollDuration(ms: Int) {
        scrollDuration = ms.toLong()
    }

    /** Shows [list], one page per item, from the first page. */
    fun create(list: List<T>) {
        data = ArrayList(list)
        pager.adapter?.notifyDataSetChanged()
        pager.setCurrentItem(0, false)
        dots.requestLayout()
        dots.invalidate()
        restartAutoScroll()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAutoScroll()
    }

    override fun onDetachedFromWindow() {
        autoScroll.removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    private fun restartAutoScroll() {
        autoScroll.removeCallbacks(next)
        if (data.size > 1 && interval > 0 && isAttachedToWindow) autoScroll.postDelayed(next, interval)
    }

    private fun turnPage() {
        val current = pager.currentItem
        if (current + 1 >= data.size) {
            pager.setCurrentItem(0, true)
        } else if (scrollDuration <= 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(current + 1, true)
        } else {
            dragOnePage()
        }
        restartAutoScroll()
    }

    /** Turns one page by dragging the pager over scrollDuration. */
    private fun dragOnePage() {
        val recycler = pager.getChildAt(0) as RecyclerView
        val pageWidth = (recycler.width - recycler.paddingLeft - recycler.paddingRight).toFloat()
        var dragged = 0f
        ValueAnimator.ofFloat(0f, pageWidth).apply {
            duration = scrollDuration
            addUpdateListener {
                val to = it.animatedValue as Float
                if (pager.isFakeDragging) pager.fakeDragBy(dragged - to)
                dragged = to
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (pager.isFakeDragging) pager.endFakeDrag()
                }
            })
            start()
        }
    }

    private fun applyPageStyle() {
        val transformer = CompositePageTransformer()
        if (pageMargin > 0) transformer.addTransformer(MarginPageTransformer(pageMargin))
        val recycler = pager.getChildAt(0) as RecyclerView
        if (pageStyle == MULTI_PAGE_SCALE) {
            val reveal = (REVEAL_DP * resources.displayMetrics.density).toInt() + pageMargin
            recycler.setPadding(reveal, 0, reveal, 0)
            recycler.clipToPadding = false
            pager.offscreenPageLimit = 1
            transformer.addTransformer { page, position ->
                page.scaleY = SCALE + (1 - SCALE) * (1 - abs(position).coerceAtMost(1f))
            }
        } else {
            recycler.setPadding(0, 0, 0, 0)
        }
        pager.setPageTransformer(transformer)
    }

    /** The ViewPager2 adapter: inflates each page from the banner adapter's layout and binds it. */
    private inner class Pages : RecyclerView.Adapter<BaseViewHolder<T>>() {
        override fun getItemCount(): Int = if (pageAdapter == null) 0 else data.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
            val page = LayoutInflater.from(parent.context).inflate(pageAdapter!!.getLayoutId(viewType), parent, false)
            // ViewPager2 requires pages that fill it.
            page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return BaseViewHolder(page)
        }

        override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
            holder.itemView.setOnClickListener { pageClick?.invoke(it, holder.bindingAdapterPosition) }
            pageAdapter?.bindData(holder, data[position], position, data.size)
        }
    }

    /** A row of dots, one per page, the current page's dot in the checked colour. */
    private inner class Dots(context: Context) : View(context) {
        var size = (6 * resources.displayMetrics.density).toInt()
        var normalColor = Color.argb(136, 255, 255, 255)
        var checkedColor = Color.WHITE
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), size * 3)
        }

        override fun onDraw(canvas: Canvas) {
            val count = data.size
            if (count < 2) return
            val radius = size / 2f
            // Dots are one dot apart, centred in the row.
            var x = (width - (count * 2 - 1) * size) / 2f + radius
            for (i in 0 until count) {
                paint.color = if (i == pager.currentItem) checkedColor else normalColor
                canvas.drawCircle(x, height / 2f, radius, paint)
                x += size * 2
            }
        }
    }
}

/*
 * A bottom bar with previous-chapter and next-chapter buttons that slides in and out vertically.
 * `slide(true)` moves `translationY` from the view's height to 0, and `slide(false)` moves it
 * back. Three flags make each call do one of three things: ignore it while an animation runs, skip
 * it when the bar is already heading to that end, or start a 300 ms linear slide. Button taps go
 * to `itemClickListener` as a boolean: true for the next button and false for the previous one.
 */
package com.privolin.ui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zero.liquor.educate.R
import ui.callback.OnItemLongClickListener
import app.core.AppContext

class BookNext : ConstraintLayout, View.OnClickListener {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(context).inflate(R.layout.widget_book_next, this)
        val lastView = findViewById<TextView>(R.id.btnLast)
        val nextView = findViewById<TextView>(R.id.btnNext)
        // The previous-button label comes from app config; the next button gets a fixed literal
        // that `setNextTitle` can replace.
        lastView.text = AppContext.instance.getAppJson().chapterBack
        nextView.text = "\u4e0b\u4e00\u7ae0"
        lastView.setOnClickListener(this)
        nextView.setOnClickListener(this)
    }

    /**
     * `isShown` and `isHidden` record which end was last requested. Both start false, so the first
     * slide in either direction animates.
     */
    private var isShown = false
    private var isHidden = false
    private var isAnimating = false


    fun slide(state: Boolean) {
        // A call made mid-animation is dropped along with its flag changes, so a hide request made
        // while the bar is showing is lost.
        if (isAnimating) {
            return
        }
        var animator: ObjectAnimator? = null
        if (state) {
            isHidden = false
            // Example: calling `slide(true)` twice after the first animation ended makes the
            // second call stop here with no movement.
            if (isShown)
                return
            isAnimating = true
            isShown = true
            // The height is read when the slide starts; a height of 0, before layout, gives a
            // slide with no visible movement.
            animator = ObjectAnimator.ofFloat(
                this,
                "translationY",
                height.toFloat(),
                0f
            )
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    isAnimating = false
                }
            })
        } else {
            isShown = false
            if (isHidden)
                return
            isAnimating = true
            isHidden = true
            animator = ObjectAnimator.ofFloat(this, "translationY", 0f, height.toFloat())
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    isAnimating = false
                }
            })
        }
        animator.interpolator = LinearInterpolator()
        animator.duration = 300L
        animator.start()
    }

    var itemClickListener: OnItemLongClickListener<Boolean>? = null
    fun setNextTitle(text: String) {
        findViewById<TextView>(R.id.btnNext).text = text
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The boolean and the position agree: previous sends (false, 0) and next sends (true,
            // 1).
            R.id.btnLast -> itemClickListener?.onItemLongClick(false, v, 0)
            R.id.btnNext -> itemClickListener?.onItemLongClick(true, v, 1)
            else -> {}
        }
    }
}

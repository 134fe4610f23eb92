/*
 * Image view that bobs while it holds a drawable. Setting a non-null drawable starts a looping
 * diagonal translation, and clearing the drawable stops it; the attach and detach hooks cancel the
 * loop and resume it with the window. The animator set lives in one field: startAnimation builds
 * it lazily and stopAnimation drops it, so a later start builds a fresh one. setTopMargin moves
 * the view inside its ConstraintLayout parent and resets the view when the margin is zero or less.
 */
package com.privolin.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.common.util.ScreenUtils

class HandelImage : AppCompatImageView {

    private var animatorSet: AnimatorSet? = null

    fun reset() {
        stopAnimation()
        setImageResource(0)
    }

    fun setTopMargin(top: Int, constraintLayout: ConstraintLayout) {
        val constraintSet = ConstraintSet()
        // ConstraintSet works by view id, so this view needs an id inside constraintLayout.
        // Cloning keeps the layout's other constraints before the margin change is applied.
        constraintSet.clone(constraintLayout)
        constraintSet.setMargin(id, ConstraintSet.TOP, top)

        constraintSet.applyTo(constraintLayout)
        if (top <= 0) {
            reset()
        }
    }

    fun startAnimation() {
        if (animatorSet == null) {
            // Both axes run from 0 to 20dp in 300 ms and reverse forever, so together they swing
            // the view diagonally back and forth.
            val objAnimatorX = ObjectAnimator.ofFloat(this, "translationX", 0f, ScreenUtils.dpToPx(20f).toFloat()).apply {
                duration = 300
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            val objAnimatorY = ObjectAnimator.ofFloat(this, "translationY", 0f, ScreenUtils.dpToPx(20f).toFloat()).apply {
                duration = 300
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                interpolator = AccelerateDecelerateInterpolator()
            }
            animatorSet = AnimatorSet().apply {
                this.playTogether(objAnimatorX, objAnimatorY)
            }
        }
        animatorSet?.start()
    }

    fun stopAnimation() {
        animatorSet?.cancel()
        animatorSet = null
    }

    /**
     * The animators repeat infinitely, so they are cancelled when the view leaves the window and
     * start again when it comes back holding a drawable. A set still running (started by a drawable
     * set before the first attach) is left as it is.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (drawable != null && animatorSet == null) startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (drawable != null) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr) {
    }
}

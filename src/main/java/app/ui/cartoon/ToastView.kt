/*
 * Shows a text banner that, once started, keeps pulsing until hidden: a 200 ms fade in, a 3 s
 * hold, a 200 ms fade out, a 3 s pause, and round again. The visible flag gates the loop. show
 * sets it and starts the first fade, each fade's end listener posts the opposite fade's Runnable,
 * and each fade returns early once the flag is false. hide, also run on detach from the window,
 * clears the flag, cancels the running animator and drops both pending Runnables.
 */
package app.ui.cartoon

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.util.CommonUtils
import com.zero.liquor.educate.R

class ToastView : ConstraintLayout {
    private var visible = false
    private val hideDelayMs = 3000L
    private var animator: ObjectAnimator? = null
    private val fadeInTask = Runnable { fadeIn() }
    private val fadeOutTask = Runnable { fadeOut() }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.window_tips_jm, this)
    }

    /**
     * The text is set at once; with autoHide true, show is posted to run later from the view's
     * message queue, and with false nothing here starts the fade loop.
     */
    fun setToast(text: String?, autoHide: Boolean) {
        findViewById<TextView>(R.id.toastWindow).text = text ?: ""
        if (autoHide) {
            post {
                show()
            }
        }
    }

    private fun fadeIn() {
        // A fade queued before hide finds the flag false and does nothing.
        if (!visible) {
            return
        }
        // The animator is kept so hide can cancel it; each fade replaces the previous reference.
        animator = ObjectAnimator.ofFloat(this, "alpha", 0F, 1F).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Posting the fade-out after the hold is what keeps the loop going.
                    postDelayed(fadeOutTask, hideDelayMs)
                }
            })
        }
        animator?.start()
    }

    private fun fadeOut() {
        if (!visible) {
            return
        }
        animator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    postDelayed(fadeInTask, hideDelayMs)
                }
            })
        }
        animator?.start()
    }

    fun show() {
        // Repeated calls while showing are ignored, so only one loop runs.
        if (visible) {
            return
        }
        visible = true
        visibility = VISIBLE
        // Starting at zero alpha makes the first fade in begin from invisible.
        alpha = 0F
        fadeIn()
    }

    /**
     * Cancelling ends the current fade, whose end listener queues the next one; both pending fades
     * are removed after it, so a later show starts a single loop.
     */
    fun hide() {
        visible = false
        animator?.cancel()
        animator = null
        removeCallbacks(fadeInTask)
        removeCallbacks(fadeOutTask)
        // Alpha returns to fully opaque while hidden; the next show sets it back to 0 before
        // fading.
        alpha = 1F
        visibility = GONE
    }

    override fun onDetachedFromWindow() {
        // Stops the loop before detaching so no queued fade runs on a detached view.
        hide()
        super.onDetachedFromWindow()
    }
}

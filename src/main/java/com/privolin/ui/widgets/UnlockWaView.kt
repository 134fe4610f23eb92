/*
 * Shows one selectable line entry whose state icon spins for a given delay, after which
 * refreshState stops the spin and fills the subtitle and button from the config's superConfigWa
 * section. setInline starts this: it stores the line number and listener, and clicks on the root
 * then report that number. The single animator field is shared by setInline, refreshState and
 * detachment, so any of them can stop the spin.
 */
package com.privolin.ui.widgets

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.core.AppContext

import com.zero.liquor.educate.R

class UnlockWaView : ConstraintLayout, View.OnClickListener {
    interface LineClickListener { fun onLineClick(line: Int) }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_unlock_item, this)
    }

    private var listener: LineClickListener? = null
    /**
     * Defaults to 1 until setInline stores a line; onClick reports whatever is stored at tap time.
     */
    private var line:Int = 1
    private var animator: ObjectAnimator? = null

    fun refreshState(){

        // Ends the spin started by setInline; cancel leaves the icon at whatever angle it had
        // reached.
        animator?.cancel()
        val config = AppContext.instance.getConfig()
        val superConfigWa = config.superConfigWa
        // The click listener is attached only here, so taps before the first refresh report
        // nothing.
        findViewById<ConstraintLayout>(R.id.itemRoot)?.setOnClickListener(this)

        findViewById<ImageView>(R.id.itemState).setImageResource(
            0
        )

        findViewById<TextView>(R.id.btnItemUnlock).visibility = View.VISIBLE
        // With no superConfigWa section both texts are set to null and the views show empty text.
        findViewById<TextView>(R.id.itemSubtitle).text = superConfigWa?.waItemTips2
        findViewById<TextView>(R.id.btnItemUnlock).text = superConfigWa?.waItemBtn

    }

    fun setInline(line: Int, startDelayMs: Long, cb: LineClickListener) {

        this.line = line

        this.listener = cb

        // The title is a fixed label followed by the line number.
        findViewById<TextView>(R.id.itemTitle).text = "线路$line"
        val iv = findViewById<View>(R.id.itemState)

        // Spins the state icon until the unlocked state is shown
        val spin = ObjectAnimator.ofFloat(iv, "rotation", 0f, 360f)
        spin.duration = 1200L
        spin.repeatCount = ValueAnimator.INFINITE
        spin.repeatMode = ValueAnimator.RESTART

        spin.start()
        // Kept so refreshState and detaching can cancel the spin. A second call cancels the
        // earlier animator before replacing the reference.
        animator?.cancel()
        animator = spin

        // A positive delay lets the spin run that long; for example 1500 ms gives one full 1200 ms
        // turn plus a quarter before refreshState cancels it. Zero or a negative delay refreshes
        // at once, cancelling the spin just started.
        if (startDelayMs > 0L) {
            findViewById<TextView>(R.id.itemTitle).postDelayed({
                refreshState()
            }, startDelayMs)
        } else {
            refreshState()
        }
    }

    override fun onClick(v: View?) {
        listener?.onLineClick(line)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }
}

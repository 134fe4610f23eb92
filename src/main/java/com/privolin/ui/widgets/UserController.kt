/*
 * Shows three growing counters and step instructions, with texts from the config's superConfig1
 * section and a remaining allowance computed from UserSession. While the session has no current
 * item, a main-thread Handler reposts a ticker every second, and each tick raises the counters and
 * rewrites them through the config format strings. update switches between the first and second
 * step panels by session state and, once a current item exists, stops the handle animation and the
 * ticker. Detaching from the window also stops ticking.
 */
package com.privolin.ui.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import app.common.util.CommonUtils
import app.core.AppContext
import app.core.UserSession

import com.zero.liquor.educate.R
import app.common.util.CommonUtils.randomTo

class UserController : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_user_controllert, this)
        // Property initializers run after the super call but before this body, so count1 to
        // count3, handler and ticker already hold their values here even though they are declared
        // below.
        val superConfig1 = AppContext.instance.getConfig().superConfig1
        findViewById<TextView>(R.id.tips1).text = superConfig1?.tips1
        // A missing config section formats an empty pattern, leaving the counter text empty.
        findViewById<TextView>(R.id.number1).text = String.format(superConfig1?.number1 ?: "", count1)
        findViewById<TextView>(R.id.number2).text = String.format(superConfig1?.number2 ?: "", count2)
        findViewById<TextView>(R.id.number3).text = String.format(superConfig1?.number2 ?: "", count3)
        findViewById<TextView>(R.id.txtStep1).text = superConfig1?.step1
        findViewById<TextView>(R.id.txtStep1Sub).text = superConfig1?.step1Sub
        findViewById<TextView>(R.id.txtStep2).text = superConfig1?.step2
        findViewById<TextView>(R.id.txtStep3).text = superConfig1?.step3
        findViewById<TextView>(R.id.tips2).text = superConfig1?.tips2
        // Remaining allowance is total limit minus current count; a limit of 5 with 2 used shows 3
        // through the unlock pattern.
        val rest = UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()
        findViewById<TextView>(R.id.txtStep4).text = String.format(superConfig1?.unlock?:"", rest)

        // Ticking starts only while the session has no current item; update stops it once one
        // exists.
        if (!UserSession.getInstance().hasCurrent()) {
            startTicking()
        }
    }

    private var handler: Handler? = null
    /**
     * Starting values shown before the first tick, changed only by onTick.
     */
    private var count1 = 6854120
    private var count2 = 635450
    private var count3 = 96584


    // Bumps the displayed counters and schedules the next tick in one second
    fun onTick() {


        // Each tick adds a value from CommonUtils.randomTo to each counter. The ceilings of 100, 50
        // and 10 keep the larger counter growing faster.
        count1 += 0 randomTo 100
        count2 += 0 randomTo 50
        count3 += 0 randomTo 10
        val superConfig1 = AppContext.instance.getConfig().superConfig1
        findViewById<TextView>(R.id.number1).text = String.format(superConfig1?.number1 ?: "", count1)
        findViewById<TextView>(R.id.number2).text = String.format(superConfig1?.number2 ?: "", count2)
        findViewById<TextView>(R.id.number3).text = String.format(superConfig1?.number2 ?: "", count3)
        // Reposting the same Runnable keeps the loop going until stopTicking removes it. If
        // handler is still null, the safe call skips the post and the counters stop after this
        // tick.
        handler?.postDelayed(ticker, 1000L)
    }

    private var ticker = Runnable { onTick() }
    fun startTicking() {
        // The Handler is created once and bound to the main looper, so ticks update views on the
        // UI thread.
        if(handler == null){
            handler = Handler(Looper.getMainLooper())
        }
        handler?.postDelayed(ticker, 0L)
    }

    /**
     * Removing callbacks and messages with a null token drops any pending ticker post, which halts
     * the loop.
     */
    fun stopTicking() { handler?.run{ removeCallbacksAndMessages(null); removeMessages(0) } }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopTicking()
    }

    fun update(){

        // Exactly one of step1 and step2 is visible: step1 without a current item, step2 with one.
        findViewById<LinearLayoutCompat>(R.id.step1).visibility =   if(UserSession.getInstance().hasCurrent()) View.GONE else View.VISIBLE
        findViewById<LinearLayoutCompat>(R.id.step2).visibility =   if(UserSession.getInstance().hasCurrent()) View.VISIBLE else View.GONE
        // Recomputed on every call so the allowance text follows the session's current count.
        val rest = UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()
        val superConfig1 = AppContext.instance.getConfig().superConfig1

         findViewById<TextView>(R.id.txtStep4).text = String.format(superConfig1?.unlock ?:"", rest)

         if(UserSession.getInstance().hasCurrent()){
             findViewById<HandelImage>(R.id.handel).stopAnimation()
             stopTicking()
         }

    }
}

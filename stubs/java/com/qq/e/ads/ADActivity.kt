// Stand-in for the ad network's full-screen ad activity: the screen the stand-in ad SDK
// (com.anythink.*) shows its ads in. It shows the word "ad" and a "close" control, tells the ad
// shown in it that it opened, reports each tap on "ad" as a click on that ad, and stays open
// until the user closes it (the close control or the back key), telling the ad that it closed.
package com.qq.e.ads

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class ADActivity : Activity() {

    /** What the ad shown in this screen hears as the screen opens, as it is tapped and as it closes. */
    private class Show(val onOpen: () -> Unit, val onClick: () -> Unit, val onClose: () -> Unit)

    companion object {
        private const val EXTRA_SHOW = "show"
        private val shows = HashMap<Int, Show>()
        private var lastShow = 0

        /** Opens the ad screen from [from]; the callbacks run on the main thread. */
        fun show(from: Activity, onOpen: () -> Unit, onClose: () -> Unit, onClick: () -> Unit = {}) {
            val id = ++lastShow
            shows[id] = Show(onOpen, onClick, onClose)
            from.startActivity(Intent(from, ADActivity::class.java).putExtra(EXTRA_SHOW, id))
        }
    }

    private var show: Show? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ad = TextView(this).apply {
            id = android.R.id.text1
            text = "ad"
            textSize = 32f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.DKGRAY)
            setOnClickListener { show?.onClick?.invoke() }
        }
        val close = TextView(this).apply {
            id = android.R.id.closeButton
            text = "close"
            setPadding(32, 16, 32, 16)
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.LTGRAY)
            setOnClickListener { finish() }
        }
        setContentView(FrameLayout(this).apply {
            addView(ad)
            addView(close, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        })
        show = shows.remove(intent.getIntExtra(EXTRA_SHOW, 0))
        show?.onOpen?.invoke()
    }

    override fun finish() {
        super.finish()
        val closed = show
        show = null
        closed?.onClose?.invoke()
    }
}

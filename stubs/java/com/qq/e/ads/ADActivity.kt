// Stand-in for the ad network's full-screen ad activity: the screen the stand-in ad SDK
// (com.anythink.*) shows its ads in. It shows the word "ad", tells the ad shown in it that it
// opened, and closes at once, telling the ad that too.
package com.qq.e.ads

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

class ADActivity : Activity() {

    /** What the ad shown in this screen hears as the screen opens and as it closes. */
    private class Show(val onOpen: () -> Unit, val onClose: () -> Unit)

    companion object {
        private const val EXTRA_SHOW = "show"
        private val shows = HashMap<Int, Show>()
        private var lastShow = 0

        /** Opens the ad screen from [from]; both callbacks run on the main thread. */
        fun show(from: Activity, onOpen: () -> Unit, onClose: () -> Unit) {
            val id = ++lastShow
            shows[id] = Show(onOpen, onClose)
            from.startActivity(Intent(from, ADActivity::class.java).putExtra(EXTRA_SHOW, id))
        }
    }

    private var show: Show? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "ad"
            gravity = Gravity.CENTER
        })
        show = shows.remove(intent.getIntExtra(EXTRA_SHOW, 0))
        show?.onOpen?.invoke()
        finish()
    }

    override fun finish() {
        super.finish()
        val closed = show
        show = null
        closed?.onClose?.invoke()
    }
}

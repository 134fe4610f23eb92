/*
 * Clips a view to a rounded rectangle spanning its current width and height, with the corner
 * radius in pixels, and turns on clipping each time the outline is read.
 */
package app.ui.cartoon

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundOutlineProvider(private var radius: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
        view.clipToOutline = true
    }
}

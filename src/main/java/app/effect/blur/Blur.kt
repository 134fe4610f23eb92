package app.effect.blur

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * Background blur: a scaled-down copy of the bitmap is box-blurred and set on the view as a new
 * bitmap. The source stays untouched (its loader owns it); the view's owner recycles the new one.
 */
object Blur {
    private const val SCALE = 8
    private const val MAX_RADIUS = 25

    /**
     * @param radius blur radius in the source's pixels; on the copy, which is [SCALE] times smaller,
     * it becomes radius / [SCALE], kept between 1 and [MAX_RADIUS].
     */
    fun blurInto(view: ImageView?, bitmap: Bitmap, radius: Int) {
        if (view == null || bitmap.isRecycled) return
        val w = (bitmap.width / SCALE).coerceAtLeast(1)
        val h = (bitmap.height / SCALE).coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(bitmap, w, h, true)
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        if (small !== bitmap) small.recycle()
        val r = (radius / SCALE).coerceIn(1, MAX_RADIUS)
        boxBlur(pixels, w, h, r, 1, w)
        boxBlur(pixels, h, w, r, w, 1)
        view.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888))
    }

    /**
     * One box-blur pass over [lines] lines of [n] pixels each: pixel i of line l sits at
     * l * lineStride + i * step. The window is clamped at the line's ends.
     */
    private fun boxBlur(px: IntArray, n: Int, lines: Int, r: Int, step: Int, lineStride: Int) {
        val line = IntArray(n)
        val d = 2 * r + 1
        for (l in 0 until lines) {
            val base = l * lineStride
            for (i in 0 until n) line[i] = px[base + i * step]
            val sum = IntArray(4)
            for (k in -r..r) add(sum, line[k.coerceIn(0, n - 1)], 1)
            for (i in 0 until n) {
                px[base + i * step] =
                    (sum[0] / d shl 24) or (sum[1] / d shl 16) or (sum[2] / d shl 8) or (sum[3] / d)
                add(sum, line[(i + r + 1).coerceAtMost(n - 1)], 1)
                add(sum, line[(i - r).coerceAtLeast(0)], -1)
            }
        }
    }

    private fun add(sum: IntArray, c: Int, sign: Int) {
        sum[0] += sign * (c ushr 24)
        sum[1] += sign * (c shr 16 and 0xff)
        sum[2] += sign * (c shr 8 and 0xff)
        sum[3] += sign * (c and 0xff)
    }
}

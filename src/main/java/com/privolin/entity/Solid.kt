/*
 * Describes a shape for drawing: border and eraser paints, a frame Rect, a Path, edge margins, a
 * corner radius and a circular flag. Solid itself only holds values. They are gathered in a
 * Builder from builder(), whose setters chain, and build() then copies each field across. The edge
 * setters keep the frame Rect in step with the four stored margins.
 */
package com.privolin.entity

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

/**
 * shape
 *
 */
class Solid {

    var isCircular = false
    var border: Paint? = null
    var eraser: Paint? = null
    var frame: Rect? = null
    var path: Path? = null
    var top: Int = 0
    var right: Int = 0
    var bottom: Int = 0
    var left: Int = 0
    var round: Int = 0

    companion object {
        fun builder(): Builder {
            return Builder()
        }
    }

    class Builder {

        private var isCircular = false
        private var border: Paint? = null
        private var eraser: Paint? = null
        private var frame: Rect? = null
        private var path: Path? = null
        private var top: Int = 0
        private var right: Int = 0
        private var bottom: Int = 0
        private var left: Int = 0
        private var round: Int = 0

        init {
            // Anti-aliased; a transparent zero-width stroke means the border
            // draws nothing until replaced.
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.TRANSPARENT
                style = Paint.Style.STROKE
                strokeWidth = 0.0f
                border = this
            }
            // The eraser uses PorterDuff CLEAR, so anything drawn with it clears pixels instead of
            // painting colour.
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                eraser = this
            }
            // A fresh frame and path exist from the start, so build() yields non-null ones unless
            // they are replaced.
            frame = Rect()
            path = Path()
        }

        fun setCircular(circular: Boolean): Builder {
            this.isCircular = circular
            return this
        }

        fun setBorder(border: Paint): Builder {
            this.border = border
            return this
        }

        fun setEraser(eraser: Paint): Builder {
            this.eraser = eraser
            return this
        }

        /**
         * Later edge setters write into this Rect, so a Rect passed in here is mutated by them.
         */
        fun setFrame(frame: Rect): Builder {
            this.frame = frame
            return this
        }

        fun setPath(path: Path): Builder {
            this.path = path
            return this
        }

        fun setTop(top: Int): Builder {
            this.top = top
            // The frame is rebuilt from all four stored edges, so earlier edges are kept. For
            // example, setLeft(4) then setTop(8) gives Rect(4, 8, 0, 0).
            frame?.set(left, top, right, bottom)
            return this
        }

        fun setRight(right: Int): Builder {
            this.right = right
            frame?.set(left, top, right, bottom)
            return this
        }

        fun setBottom(bottom: Int): Builder {
            this.bottom = bottom
            frame?.set(left, top, right, bottom)
            return this
        }

        fun setLeft(left: Int): Builder {
            this.left = left
            frame?.set(left, top, right, bottom)
            return this
        }

        /**
         * Arguments are in left, top, right, bottom order, matching Rect.set.
         */
        fun setMargin(left: Int, top: Int, right: Int, bottom: Int): Builder {
            this.left = left
            this.top = top
            this.right = right
            this.bottom = bottom
            frame?.set(left, top, right, bottom)
            return this
        }

        fun setRound(round: Int): Builder {
            this.round = round
            return this
        }

        /**
         * The frame, path and paints are shared by reference, so an edge set on the Builder after
         * build() also changes this Solid's frame.
         */
        fun build(): Solid {
            return Solid().also {
                it.isCircular = isCircular
                it.border = border
                it.eraser = eraser
                it.frame = frame
                it.path = path
                it.left = left
                it.top = top
                it.right = right
                it.bottom = bottom
                it.round = round
            }
        }
    }
}

/*
 * Base for dialogs whose subclasses supply a layout id and view setup, both called from the
 * constructor before the subclass's own property initializers run, so overrides must not depend on
 * them. When added to a lifecycle owner as an observer, it dismisses on destroy and forwards
 * resume and pause to overridable hooks. Dismissal also clears and releases an optional handler.
 */
package com.privolin.base

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.WindowManager

import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.common.util.ScreenUtils

abstract class BaseDialog : AppCompatDialog, LifecycleEventObserver {

    /**
     * getDialogContext returns this, falling back to the dialog's own context if it is null.
     */
    private var dialogContext: Context? = null

    var dismissHandler: Handler? = null

    /**
     * Theme 0 is passed through to the themed constructor.
     */
    constructor(context: Context) : this(context, 0)

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        dialogContext = context
        setContentView(getLayoutResId())
        initViews()
    }

    abstract fun getLayoutResId(): Int

    abstract fun initViews()

    fun getDialogContext(): Context = dialogContext ?: context

    /**
     * Width is screen width minus the whole horizontalMargin, e.g. a screen width of 1080 with
     * margin 96 gives 984; height wraps content and the background becomes transparent.
     */
    fun applyLayoutParams(gravity: Int, horizontalMargin: Int) {
        window?.attributes?.let {
            it.width = ScreenUtils.getScreenWidth() - horizontalMargin
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.gravity = gravity
        }
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun dismiss() {
        super.dismiss()
        // Pending callbacks are dropped after dismissal and the handler released, so later dismiss
        // calls find nothing to clear.
        dismissHandler?.removeCallbacksAndMessages(null)
        dismissHandler = null
    }

    open fun dismissIfShowing() {
        if (isShowing) {
            dismiss()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> dismissIfShowing()
            Lifecycle.Event.ON_RESUME -> onResumed()
            Lifecycle.Event.ON_PAUSE -> onPaused()
            else -> {}
        }
    }

    open fun onResumed() {}

    open fun onPaused() {}
}

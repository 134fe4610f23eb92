/*
 * Base for fragments that put their own layout inside a shared base layout and listen to
 * EventCenter. The fragment registers as an observer once its view is created and unregisters in
 * onDestroy. "resume", "pause" and "book" events go to hooks that subclasses can override, and the
 * data for the first two is cast to a page position.
 */
package ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.util.EventCenter
import com.zero.liquor.educate.R

abstract class BaseFragment : Fragment(), EventCenter.EventObserver {
    fun <T : View> findView(@IdRes id: Int): T {
        // Throws if the view is not created yet or the id is not found, because of the !! on the
        // lookup.
        return view?.findViewById<T>(id)!!
    }

    abstract fun getLayoutId(): Int

    fun getHostActivity(): FragmentActivity? {
        return activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.base_fragment, null)
        val layoutId = getLayoutId()
        if (layoutId != 0) {
            // Inflated without a parent, so match-parent params are set by hand before the view is
            // added to the rootView container.
            val view: View? = activity?.layoutInflater?.inflate(layoutId, null)
            view?.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            if (view != null) {
                rootView.findViewById<ConstraintLayout>(R.id.rootView).addView(view)
            }
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)

        EventCenter.addObserver(this)
    }

    fun onPageChanged(position: Int) {
    }

    open fun onPageResumed(position: Int) {
    }

    open fun onPagePaused(position: Int) {
    }

    open fun onBook() {
    }

    abstract fun initView(savedInstanceState: Bundle?)

    override fun onDestroy() {
        super.onDestroy()
        EventCenter.removeObserver(this)
    }

    override fun onEvent(event: String, data: Any?) {
        when (event) {
            "resume" -> {
                // data must be an Int here, or the cast fails.
                onPageResumed(data as Int)
            }

            "pause" -> {
                onPagePaused(data as Int)
            }

            "book" -> {
                onBook()
            }
        }
    }
}

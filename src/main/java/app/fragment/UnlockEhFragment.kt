/*
 * Runs one unlock screen that reads its texts from superConfigEh and reacts to the shared
 * UserSession counters. initView wires the click targets, fills the unlock button text and blocks
 * scrolling, then calls update before scheduleAutoPlay. onVipUnlocked, inherited from
 * VideoVipFragment, calls update again after each unlock. update either closes the activity once
 * the session limit is reached or shows how many unlocks remain, and tapping the navigation button
 * or the cover reveals the same panel with the plain title.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import app.core.AppContext
import app.core.UserSession
import app.common.util.ToastUtils
import app.net.UserRepository
import com.zero.liquor.educate.R

class UnlockEhFragment : VideoVipFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_eh
    }

    /**
     * Redraws the screen from UserSession, and ends it outright once the limit is hit.
     */
    private fun update() {
        // The limit check comes first so a finished session shows the success toast and leaves
        // without touching the panel views.
        if(UserSession.getInstance().isLimitReached()){
            val success = AppContext.instance.getConfig().superConfigEh?.success
            ToastUtils.showToast(success)
            UserRepository.reportEvent("receive_vip", 0.0, 3, null)
            activity?.finish()
            return
        }
        if (UserSession.getInstance().hasCurrent()) {
            requireView().findViewById<ConstraintLayout>(R.id.unlock).visibility = View.VISIBLE
            // Remaining count is total minus current, e.g. total 3 and current 1 gives 2 in the
            // subTitle format; the !! on subTitle throws when superConfigEh or its subTitle is
            // null.
            val left = UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()
            requireView().findViewById<TextView>(R.id.title).text = String.format(
                AppContext.instance.getConfig().superConfigEh?.subTitle!!,
                left
            )
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The close button is shown and wired only when ads are disabled; otherwise it keeps
        // whatever visibility the layout gives it.
        if (AppContext.instance.isAdDisabled) {
            requireView().findViewById<ImageView?>(R.id.btnClose)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView?>(R.id.btnClose)?.setOnClickListener(this)
        }

        requireView().findViewById<TextView?>(R.id.btnUnlock)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.btnNavigation)?.setOnClickListener(this)
        requireView().findViewById<ImageView?>(R.id.cover)?.setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.btnUnlock).text =
            AppContext.instance.getConfig().superConfigEh?.btn1
        // Swallow every touch so the content can't be scrolled by the user
        requireView().findViewById<NestedScrollView>(R.id.scrollView).setOnTouchListener { _, _ -> true }
        // update runs before scheduleAutoPlay, so a session already at its limit finishes the
        // activity here.
        update()
        scheduleAutoPlay()
    }

    override fun onVipUnlocked() {
        super.onVipUnlocked()
        // Refreshes after the parent has handled the unlock, so the remaining count drops or the
        // screen closes.
        update()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                activity?.finish()
            }

            R.id.btnUnlock ->{
                unlockVip()
            }

            // Both targets open the unlock panel with the generic title, not the remaining-count
            // subtitle that update writes.
            R.id.btnNavigation,
            R.id.cover -> {
                requireView().findViewById<ConstraintLayout>(R.id.unlock).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.title).text =
                    AppContext.instance.getConfig().superConfigEh?.title
            }
        }
    }
}

/*
 * Runs an unlock screen with an agreement toggle, a looping intro video and two visual states
 * driven by UserSession. initView wires the close, agreement and unlock buttons, rounds the cover,
 * starts jm.mp4, then calls update and scheduleAutoPlay. update closes the activity once the limit
 * is reached, otherwise shows either the progress state, when a current unlock exists, or the
 * first-time state with tips and the btn1 label. The unlock button only calls unlockVip when a
 * current unlock exists or the agreement is selected; onVipUnlocked reruns update after each
 * unlock.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import app.ui.cartoon.RoundOutlineProvider
import com.player.VideoPlayer
import com.zero.liquor.educate.R

class UnlockJmFragment : VideoVipFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_jm
    }

    /**
     * Picks one of three outcomes: finish at the limit, progress state, or first-time state.
     */
    private fun update() {
        if (UserSession.getInstance().isLimitReached()) {
            val success = AppContext.instance.getConfig().superConfigJm?.success
            ToastUtils.showToast(success)
            UserRepository.reportEvent("receive_vip", 0.0, 3, null);
            activity?.finish()
            return
        }
        val hasCurrent = UserSession.getInstance().hasCurrent()
        val superConfigJm = AppContext.instance.getConfig().superConfigJm
        if (hasCurrent) {
            // With total 5 and current 2, the title gets 3 and btn2 is formatted with 2 then 5;
            // both formats rely on !! and throw if superConfigJm or the field is null.
            val left = UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()
            requireView().findViewById<TextView>(R.id.title).text =
                String.format(superConfigJm?.subTitle!!, left)

            requireView().findViewById<LinearLayoutCompat>(R.id.tipsLayout).visibility =
                View.INVISIBLE
            requireView().findViewById<TextView>(R.id.btnUnlock).text = String.format(
                superConfigJm?.btn2!!,
                UserSession.getInstance().getCurrentCount(),
                UserSession.getInstance().getTotalLimit()
            )
            requireView().findViewById<TextView>(R.id.btnUnlock)
                .setBackgroundResource(R.mipmap.user_jm_btn_sd2)
            // The button is marked selected here because the agreement is no longer required once
            // an unlock is in progress.
            requireView().findViewById<TextView>(R.id.btnUnlock).isSelected = true
        } else {
            requireView().findViewById<TextView>(R.id.title).text =
                superConfigJm?.title
            requireView().findViewById<LinearLayoutCompat>(R.id.tipsLayout).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.subTitle1).text = superConfigJm?.tips1
            requireView().findViewById<TextView>(R.id.subTitle2).text = superConfigJm?.tips2
            requireView().findViewById<TextView>(R.id.subTitle3).text = superConfigJm?.tips3
            requireView().findViewById<TextView>(R.id.btnUnlock).text = superConfigJm?.btn1
            requireView().findViewById<TextView>(R.id.btnUnlock)
                .setBackgroundResource(R.drawable.btn_unlock_jm)
            // Deselected again in the first-time state; from here only the agreement toggle
            // changes it.
            requireView().findViewById<TextView>(R.id.btnUnlock).isSelected = false
        }

    }


    override fun initView(savedInstanceState: Bundle?) {
        if (AppContext.instance.isAdDisabled) {
            requireView().findViewById<ImageView?>(R.id.btnClose)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView?>(R.id.btnClose)?.setOnClickListener(this)
        }

        requireView().findViewById<ImageView?>(R.id.btnAgreement)?.setOnClickListener(this)
        requireView().findViewById<TextView?>(R.id.btnUnlock)?.setOnClickListener(this)

        // Clips the cover to rounded corners, with the 20dp radius converted to pixels.
        requireView().findViewById<LinearLayoutCompat?>(R.id.cover)?.outlineProvider =
            RoundOutlineProvider(
                ScreenUtils.dpToPx(
                    20f
                )
            )

        // The video starts before update, so it is already set up even when update then finishes
        // the activity.
        showVideo(requireView().findViewById<VideoPlayer>(R.id.videoView), "jm.mp4")
        update()
        scheduleAutoPlay()
    }

    override fun onVipUnlocked() {
        super.onVipUnlocked()
        update()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnClose -> {
                activity?.finish()
            }

            R.id.btnAgreement -> {
                val agreement = requireView().findViewById<ImageView>(R.id.btnAgreement)
                // Flips the agreement and mirrors its state onto the unlock button, so both always
                // change together.
                agreement.isSelected = !agreement.isSelected
                requireView().findViewById<TextView>(R.id.btnUnlock).isSelected = agreement.isSelected
            }


            R.id.btnUnlock -> {
                val agreement = requireView().findViewById<ImageView>(R.id.btnAgreement)
                val hasCurrent = UserSession.getInstance().hasCurrent()
                // A tap with no current unlock and no agreement only shows unlockTips and does not
                // unlock.
                if (hasCurrent || agreement.isSelected) {
                    unlockVip()
                } else {
                    val superConfigJm = AppContext.instance.getConfig().superConfigJm
                    ToastUtils.showToast(superConfigJm?.unlockTips)
                }
            }
        }
    }
}

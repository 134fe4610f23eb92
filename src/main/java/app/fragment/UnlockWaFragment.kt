/*
 * Runs an unlock screen that lists four selectable lines and marks the chosen one as unlocked.
 * initView randomises latencyMs, fills the texts from superConfigWa, loads the icon, then calls
 * update and scheduleAutoPlay. update finishes at the session limit, or, with a current unlock,
 * shows the unlocked line with its stored number and latency and reveals the list through
 * startOnlineTestsNow. Without one, it shows the loading text and reveals the list later through
 * startOnlineTests. Picking a line stores its number in MmkvStore before unlockVip, and
 * onVipUnlocked reruns update so the stored number appears.
 */
package app.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.util.CommonUtils
import app.common.util.DeviceInfo
import app.common.util.ImageLoader
import app.common.util.MmkvStore
import app.common.util.ScreenUtils
import app.common.util.ToastUtils
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import com.privolin.ui.widgets.HandelImage
import com.privolin.ui.widgets.UnlockWaView
import com.zero.liquor.educate.R
import app.common.util.CommonUtils.randomTo
import app.common.util.CommonUtils.parseHtml

class UnlockWaFragment : VideoVipFragment(), View.OnClickListener, UnlockWaView.LineClickListener {

    // Latency shown for the unlocked line, randomised in initView
    var latencyMs = 15

    /**
     * Puts the hand hint back on handle1; startOnlineTests schedules this 1399ms after revealing
     * the list.
     */
    private fun resetHandHint() {
        requireView().findViewById<HandelImage?>(R.id.handle1)
            ?.setImageResource(R.mipmap.hand3)

    }

    /**
     * Rebuilds the screen from UserSession: finish at the limit, unlocked state, or delayed
     * loading state.
     */
    private fun update() {
        val isReachedLimit = UserSession.getInstance().isLimitReached()
        if (isReachedLimit) {
            val success = AppContext.instance.getConfig().superConfigWa?.success
            ToastUtils.showToast(success)
            UserRepository.reportEvent("receive_vip", 0.0, 3, null);
            activity?.finish()
            return
        }

        val hasCurrent = UserSession.getInstance().hasCurrent()
        val superConfigWa = AppContext.instance.getConfig().superConfigWa
        if (hasCurrent) {
            // In the unlocked state the loading text and line view are hidden and the list appears
            // at once, with no random wait.
            requireView().findViewById<TextView?>(R.id.loading)?.visibility = View.GONE
            requireView().findViewById<View?>(R.id.line)?.visibility = View.GONE
            requireView().findViewById<TextView?>(R.id.title)?.visibility = View.VISIBLE
            startOnlineTestsNow()
            requireView().findViewById<ConstraintLayout?>(R.id.unlocked)?.visibility = View.VISIBLE
            // The line number comes from the value stored by onLineClick and defaults to 1 when
            // nothing has been saved.
            requireView().findViewById<TextView?>(R.id.onlineUnlockTitle)?.text = "线路" + MmkvStore.getInt("online", 1)
            requireView().findViewById<TextView?>(R.id.onlineUnlockSubTitle)?.text = superConfigWa?.waItemTips
            // latencyMs is fixed for this view's lifetime, so a value of 22 shows as 22ms on every
            // update.
            requireView().findViewById<TextView?>(R.id.onlineUnlockState)?.text = latencyMs.toString() + "ms"

            val left =
                UserSession.getInstance().getTotalLimit() - UserSession.getInstance().getCurrentCount()

            // Remaining count is total minus current, formatted into waBtnTips and then parsed as
            // HTML, so the template may carry markup; the !! throws when the field is null.
            requireView().findViewById<TextView?>(R.id.unlockTips)?.text =
                (
                    String.format(
                        superConfigWa?.waBtnTips!!,
                        left
                    )
                ).parseHtml()
            // btnUnlock gets its listener only here, so it cannot unlock anything before a current
            // unlock exists.
            requireView().findViewById<TextView?>(R.id.btnUnlock)
                ?.let {
                    it.text = superConfigWa?.waBtn
                    it.setOnClickListener(this)
                }

            // Clearing handle1 and setting hand3 on handle2 moves the hint to the second spot; the
            // other branch reverses this.
            requireView().findViewById<HandelImage?>(R.id.handle1)?.setImageResource(0)
            requireView().findViewById<HandelImage?>(R.id.handle2)
                ?.setImageResource(R.mipmap.hand3)
        } else {
            requireView().findViewById<HandelImage?>(R.id.handle2)?.setImageResource(0)


            requireView().findViewById<TextView?>(R.id.loading)?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout?>(R.id.unlocked)?.visibility = View.GONE
            // The line list stays hidden until the delayed startOnlineTests below reveals it.
            requireView().findViewById<ConstraintLayout?>(R.id.unlockDef2)?.visibility = View.GONE

            // Delay comes from randomTo(888, 1600); the lines are hidden until startOnlineTests
            // runs, which it skips once the screen's view is gone.
            requireView().findViewById<TextView?>(R.id.loading)?.postDelayed(
                { if (view != null) startOnlineTests() },
                (888 randomTo 1600).toLong()
            )
        }
    }

    // Remember the chosen line, then unlock
    override fun onLineClick(line: Int) {
        // The line is saved before unlocking, so the update that follows the unlock reads the new
        // number.
        MmkvStore.putInt("online", line)
        unlockVip()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_wa
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (AppContext.instance.isAdDisabled) {
            requireView().findViewById<ImageView?>(R.id.btnClose)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView?>(R.id.btnClose)?.setOnClickListener(this)
        }
        // A new value between 15 and 30 is drawn each time the view is built, replacing the
        // default of 15.
        latencyMs = 15 randomTo 30


        requireView().findViewById<TextView?>(R.id.appName)
            ?.setText(DeviceInfo.getAppName())
        val superConfigWa = AppContext.instance.getConfig().superConfigWa

        requireView().findViewById<TextView?>(R.id.title)
            ?.setText(superConfigWa?.waTitle)

        requireView().findViewById<TextView?>(R.id.loading)
            ?.setText(superConfigWa?.waLoading)

        requireView().findViewById<TextView?>(R.id.subTips1)
            ?.setText(superConfigWa?.waSubTips1)
        requireView().findViewById<TextView?>(R.id.subTips2)
            ?.setText(superConfigWa?.waSubTips2)
        requireView().findViewById<TextView?>(R.id.subTips3)
            ?.setText(superConfigWa?.waSubTips3)
        requireView().findViewById<TextView?>(R.id.subTips4)
            ?.setText(superConfigWa?.waSubTips4)
        requireView().findViewById<TextView?>(R.id.subTips5)
            ?.setText(superConfigWa?.waSubTips5)
        // The launcher icon is drawn with corners rounded to 20dp in pixels.
        ImageLoader.loadRounded(
            requireView().findViewById<ImageView>(R.id.appIcon),
            R.drawable.ic_launcher,
            ScreenUtils.dpToPx(
                20f
            )
        )
        // update runs before scheduleAutoPlay, so a session at its limit closes the screen first.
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

            R.id.btnUnlock -> {
                unlockVip()
            }
        }
    }

    fun startOnlineTests() {
        requireView().findViewById<ConstraintLayout?>(R.id.unlockDef2)?.visibility = View.VISIBLE
        requireView().findViewById<UnlockWaView?>(R.id.online1)
            ?.setInline(1, 1300, this)

        requireView().findViewById<UnlockWaView?>(R.id.online2)
            ?.setInline(2, 1500, this)

        requireView().findViewById<UnlockWaView?>(R.id.online3)
            ?.setInline(3, 2000, this)

        requireView().findViewById<UnlockWaView?>(R.id.online4)
            ?.setInline(4, 2500, this)
        // Guarded by view != null like the loading callback, because the post can run after the
        // view is destroyed.
        requireView().findViewById<ConstraintLayout?>(R.id.unlockDef2)?.postDelayed(
            { if (view != null) resetHandHint() },
            1399L
        )
    }


    /**
     * Same reveal as startOnlineTests but passes 0 for every line and does not schedule the hand
     * hint reset.
     */
    fun startOnlineTestsNow() {
        requireView().findViewById<ConstraintLayout?>(R.id.unlockDef2)?.visibility = View.VISIBLE
        requireView().findViewById<UnlockWaView?>(R.id.online1)
            ?.setInline(1, 0, this)

        requireView().findViewById<UnlockWaView?>(R.id.online2)
            ?.setInline(2, 0, this)

        requireView().findViewById<UnlockWaView?>(R.id.online3)
            ?.setInline(3, 0, this)

        requireView().findViewById<UnlockWaView?>(R.id.online4)
            ?.setInline(4, 0, this)
    }

}

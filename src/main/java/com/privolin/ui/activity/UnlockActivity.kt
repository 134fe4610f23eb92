/*
 * Hosts one of several VIP or unlock fragments in R.id.frameLayout, picked by matching the online
 * config's unlock_vip_conf value against the app config's unlockStyle list. On entry it cancels a
 * scheduled unlock in UserSession and reports a "receive_vip" event. AppContext's debug flag is
 * switched on in initData and onResume and off in finish. Because back press is swallowed, the
 * page closes only through finish().
 */
package com.privolin.ui.activity

import android.os.Bundle
import android.text.TextUtils
import ui.base.BaseActivity
import app.core.AppContext
import app.core.UserSession
import app.net.UserRepository
import app.fragment.UnlockEhFragment
import app.fragment.UnlockJmFragment
import app.fragment.UnlockWaFragment
import app.fragment.UserVipFragment
import app.fragment.VipPriceFragment
import app.fragment.VipUnlockFragment
import app.common.util.Logger
import com.zero.liquor.educate.R

class UnlockActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_unlock
    }

    // Back press is ignored on this screen
    override fun onBackPressed() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        AppContext.instance.setDebugMode(true)
        UserSession.getInstance().cancelScheduledUnlock()
        // A null or empty value skips the lookup and falls through to UserVipFragment.
        var type = UserSession.getInstance().getOnlineConfig().unlock_vip_conf
        Logger.logDebug("unlockStyle-->type:$type")
        if (!TextUtils.isEmpty(type)){
            val styles = AppContext.instance.getConfig().unlockStyle
            // Stays -1 when styles is null or nothing equals type, and only the first match counts
            // because of the break. For example, styles ["a","b"] with type "b" gives 1 and
            // VipUnlockFragment, while type "c" gives -1 and UserVipFragment.
            var index = -1
            if (styles != null){
                for (i in styles.indices){
                    if (TextUtils.equals(styles[i],type)){
                        index = i
                        break
                    }
                }
            }

            // The unlock page is picked by the position of the configured style
            when(index){
                0->{
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,VipPriceFragment()).commit()
                }
                1->{
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,VipUnlockFragment()).commit()
                }
                2->{
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,UnlockWaFragment()).commit()
                }
                3->{
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,UnlockJmFragment()).commit()
                }
                4->{
                    // Index 4 shows the same fragment as index 2.
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,UnlockWaFragment()).commit()
                }
                5->{
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,UnlockEhFragment()).commit()
                }
                else->{
                    supportFragmentManager.beginTransaction().add(R.id.frameLayout,UserVipFragment()).commit()
                }
            }
        }else{
            supportFragmentManager.beginTransaction().add(R.id.frameLayout,UserVipFragment()).commit()
        }
        // Sent once per initData, whichever fragment was chosen.
        UserRepository.reportEvent("receive_vip", 0.0,1,null)
    }

    override fun finish() {
        super.finish()
        // Cleared after the activity finishes; onResume sets it again if the page comes back to
        // the front.
        AppContext.instance.setDebugMode(false)
    }

    override fun onResume() {
        super.onResume()
        AppContext.instance.setDebugMode(true)
    }
}

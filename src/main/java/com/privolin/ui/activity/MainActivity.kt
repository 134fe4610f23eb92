/*
 * Hosts four tab pages in a ViewPager2 whose swiping is disabled, so only the BottomNavigationView
 * changes pages. Each tab selection jumps the pager to index 0 to 3 without animation. The page
 * callback posts "pause" for the old index and "resume" for the new one through EventCenter, and
 * sets the status bar style. PagerAdapter caches each fragment it creates by position. onResume
 * reads delay_unlock_vip from the online config and may schedule an unlock.
 */
package com.privolin.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import ui.base.BaseActivity
import app.core.AppContext
import app.core.UserSession
import app.fragment.BookshelfFragment
import app.fragment.CategoryFragment
import app.fragment.ErrorFragment
import app.fragment.HomeOldFragment
import app.fragment.UserFragment
import app.common.util.CommonUtils
import app.common.util.EventCenter
import app.common.util.ScreenUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zero.liquor.educate.R
import app.common.util.CommonUtils.parseIntOrZero

class MainActivity : BaseActivity() {

    private var pager: ViewPager2?=null

    /**
     * Starts at -1 before any page is selected, so the first "pause" event carries -1.
     */
    private var currentTab = -1

    override fun initData(savedInstanceState: Bundle?) {
        // Logs an event with the second umApp entry; if umApp is null, the safe call passes null.
        AppContext.instance.onEvent(AppContext.instance.getAppJson().umApp?.get(1))
        resetStatusBar()
        this.pager = findViewById(R.id.viewPager)
        this.pager?.isUserInputEnabled = false
        findViewById<BottomNavigationView>(R.id.tabBar).apply {
            // A null tint list leaves the menu icons in their own colours.
            itemIconTintList = null
            // Each known tab id maps to a page index and returns true so the item shows as
            // selected; any other id falls through to false.
            setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.tab_home -> {
                        this@MainActivity.pager?.setCurrentItem(0, false)
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.tab_category -> {
                        this@MainActivity.pager?.setCurrentItem(1, false)
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.tab_book -> {
                        this@MainActivity.pager?.setCurrentItem(2, false)
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.tab_my -> {
                        this@MainActivity.pager?.setCurrentItem(3, false)
                        return@setOnNavigationItemSelectedListener true
                    }
                }
                false
            }
        }
        this.pager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Repeated selection of the same page is skipped, so pause and resume are not
                // posted twice for one tab.
                if (currentTab == position) return
                EventCenter.update("pause",currentTab)
                currentTab = position
                when (position) {
                    // Pages 1 and 2 switch the status bar mode only when hasBlackColorRes is true;
                    // otherwise the bar keeps the style left by the previous page. Page 3 and any
                    // other index reset it.
                    1 ->
                        if (ScreenUtils.hasBlackColorRes(this@MainActivity)) {
                            this@MainActivity.setStatusBarMode(true)
                        }
                    2 -> if (ScreenUtils.hasBlackColorRes(this@MainActivity)) {
                        this@MainActivity.setStatusBarMode(true)
                    }
                    3 -> this@MainActivity.resetStatusBar()
                    else -> this@MainActivity.resetStatusBar()
                }
                EventCenter.update("resume", position)
            }
        })
        this.pager?.setAdapter(PagerAdapter(this))
        // A limit of 4 covers every page, so the pager keeps all four tabs alive instead of
        // recreating them.
        this.pager?.setOffscreenPageLimit(4)
        // Posts "resume" with currentTab, which is still -1 unless onPageSelected has already run
        // during setup.
        EventCenter.update("resume", currentTab)
    }

    override fun onResume() {
        super.onResume()
        val config = UserSession.getInstance().getOnlineConfig()
        // Runs on every resume. A positive value schedules an unlock with no activity after that
        // time, -1 schedules one immediately with this activity, and 0 or other negatives schedule
        // nothing.
        val time = config.delay_unlock_vip.parseIntOrZero()
        if (time > 0 ) UserSession.getInstance().scheduleUnlock(null, time)
        else if (-1 == time) UserSession.getInstance().scheduleUnlock(this, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    inner class PagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

        private val fragments: MutableMap<Int, Fragment> = mutableMapOf()

        override fun createFragment(position: Int): Fragment {
            // Returns the cached instance when the position was built before, so a position yields
            // one fragment for the adapter's lifetime.
            if (fragments.containsKey(position)) return fragments.get(position)!!
            val fragment: Fragment
            when (position) {
                0 -> {
                    fragment = HomeOldFragment()
                    fragment.onPageChanged(0)
                }
                1 -> {
                    fragment = CategoryFragment()
                    fragment.onPageChanged(1)
                }

                2 -> {
                    fragment = BookshelfFragment()
                    fragment.onPageChanged(2)
                }

                3 -> {
                    fragment = UserFragment()
                    fragment.onPageChanged(3)
                }

                else -> {
                    // Only reached for positions outside 0 to 3; with getItemCount fixed at 4,
                    // ViewPager2 does not request those.
                    fragment = ErrorFragment("未知：$position")
                }
            }
            fragments[position] = fragment
            return fragment
        }

        override fun getItemCount(): Int = 4
    }

}

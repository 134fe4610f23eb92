package com.privolin

import android.content.Intent
import app.core.UserSession
import com.privolin.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.TestServer
import support.idleUntil

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherIntentReachesMainActivityWithTheServersUser() {
        TestServer.start()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(login.isFinishing)
        assertTrue(UserSession.getInstance().getUserId().isNotEmpty())
        assertTrue(UserSession.getInstance().getNickname().startsWith("游客"))
    }
}

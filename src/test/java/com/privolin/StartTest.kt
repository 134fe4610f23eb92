/*
 * Starts the app from the launcher intent under Robolectric. It checks that LoginActivity hands
 * over to MainActivity with a guest from the server, and that the splash layout follows the online
 * config. For the splash cases the shared TestServer is stopped, and ApiServer.java runs as its
 * own process on the same port with a settings file. setConfig rewrites that file before each
 * launch. The helpers read the finished LoginActivity's views after it has already started
 * MainActivity.
 */
package com.privolin

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.core.AppContext
import app.core.UserSession
import com.privolin.ui.activity.MainActivity
import com.zero.liquor.educate.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.TestServer
import support.idleUntil
import java.io.File
import java.net.Socket
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherIntentReachesMainActivityWithTheServersUser() {
        TestServer.start()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        var next: Intent? = null
        // The condition stores the intent it saw, so the test can check the one that ended the
        // wait.
        assertTrue(idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // LoginActivity finishes itself as it opens the main screen.
        assertTrue(login.isFinishing)
        assertTrue(UserSession.getInstance().getUserId().isNotEmpty())
        // A server guest's nickname begins with 游客.
        assertTrue(UserSession.getInstance().getNickname().startsWith("游客"))
    }

    /** Each startup_page_conf / product_type branch of the splash, with the online config the server's guest login hands out. */
    @Test
    fun splashFollowsTheOnlineConfig() = withOnlineConfig { setConfig ->
        val eh = AppContext.instance.getConfig().superConfigEh!!
        // Each setConfig takes effect at the next launch's guest login.
        setConfig("""{"startup_page_conf":"splash_video2"}""")
        launch().let {
            assertTrue(it.shown(R.id.videoView))
            // createdFromResId tells which mipmap the drawable was loaded from.
            assertShows(it, R.id.icon, R.mipmap.start_logo2)
        }
        setConfig("""{"startup_page_conf":"splash_wa"}""")
        launch().let {
            assertShows(it, R.id.splash, R.mipmap.splash_wa)
            assertFalse(it.shown(R.id.icon))
            // splash_wa shows only the splash image, with neither the icon nor the video.
            assertFalse(it.shown(R.id.videoView))
        }
        setConfig("""{"startup_page_conf":"splash_eh1"}""")
        launch().let {
            assertTrue(it.shown(R.id.ehLayout))
            assertShows(it, R.id.ehBg, R.mipmap.eh1)
            assertEquals(it.getString(R.string.app_name), it.text(R.id.ehTitle))
            // The eh title is the app name in white; its tips and loading texts come from
            // superConfigEh in the config.
            assertEquals(Color.WHITE, it.findViewById<TextView>(R.id.ehTitle)!!.currentTextColor)
            assertEquals(eh.splashTitle, it.text(R.id.ehTips))
            assertEquals(eh.splashLoading, it.text(R.id.ehLoading))
        }
        // A style that startStyle does not hold falls to product_type against startTag.
        setConfig("""{"startup_page_conf":"splash_none","product_type":"tag_jiong"}""")
        launch().let { assertShows(it, R.id.splash, R.mipmap.splash_jiong) }
        // No unlock limit: the default splash, whatever the style.
        setConfig("""{"startup_page_conf":"splash_video1","unlock_vip_num":"0"}""")
        launch().let {
            assertShows(it, R.id.splash, R.mipmap.start_bg1)
            assertTrue(it.shown(R.id.icon))
            // The default splash shows the icon and no video.
            assertFalse(it.shown(R.id.videoView))
        }
    }

    /** Launches the app from the launcher intent and runs the splash until it opens MainActivity. */
    private fun launch(): LoginActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        var next: Intent? = null
        assertTrue(idleUntil { next = shadowOf(login).nextStartedActivity; next != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        return login
    }

    private fun assertShows(activity: LoginActivity, view: Int, mipmap: Int) =
        assertEquals(mipmap, shadowOf(activity.findViewById<ImageView>(view)!!.drawable).createdFromResId)

    private fun LoginActivity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    private fun LoginActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Runs [block] with an API server stand-in of its own on the app's port, started with a settings file that [block] rewrites (the server re-reads it at each login). */
    private fun withOnlineConfig(block: ((String) -> Unit) -> Unit) {
        // The shared server is stopped first, so this process can take the same port.
        TestServer.stop()
        val dir = Files.createTempDirectory("splash-server").toFile()
        val settings = File(dir, "settings.json")
        // Runs the server's source file with the java launcher, passing the settings path as a
        // system property and the port and folder as arguments. Its output goes to server.log in
        // the temp folder.
        val server = ProcessBuilder("java", "-Dsettings=$settings", "stubs/server/ApiServer.java", "${TestServer.PORT}", dir.path)
            .redirectErrorStream(true).redirectOutput(File(dir, "server.log")).start()
        try {
            // The file starts as an empty object, so the first login carries no config entries.
            settings.writeText("{}")
            // Waits until a socket can connect to the port, with 30_000 passed as idleUntil's
            // limit.
            assertTrue(idleUntil(30_000) { runCatching { Socket("localhost", TestServer.PORT).close() }.isSuccess })
            block { settings.writeText(it) }
        } finally {
            // destroy and then waitFor, so the process has ended before the test returns.
            server.destroy(); server.waitFor()
        }
    }
}

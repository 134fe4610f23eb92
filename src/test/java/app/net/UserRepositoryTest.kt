/*
 * Runs the app's login and event reports under Robolectric against a local API server in three
 * cases: server up, server down, and signed posts changed before they are sent. launch drives
 * LoginActivity from the launcher intent until it starts the next screen; by then the host, user
 * and online config are set. report turns UserRepository.reportEvent's callback into a Result and
 * waits for it, so each report is checked before the next one is made.
 */
package app.net

import android.content.Intent
import app.callback.Callback
import app.common.util.MmkvStore
import app.core.AppContext
import app.core.UserSession
import app.dialog.base.ResultObserver
import app.network.RetrofitFactory
import com.privolin.LoginActivity
import com.privolin.entity.Report
import com.privolin.net.entity.ResultData
import okhttp3.FormBody
import okhttp3.OkHttpClient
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
class UserRepositoryTest {
    @Test
    fun serverUpSetsTheHostSavesTheServersUserAndStoresReports() {
        TestServer.start()
        launch()
        // With the server reachable, ApiHost holds its host and port.
        assertEquals("localhost:${TestServer.PORT}", ApiHost.getInstance().getHost())
        val session = UserSession.getInstance()
        val id = session.getUserId()
        // A server guest's nickname is 游客 followed by its id.
        assertEquals("游客$id", session.getNickname())
        // The online config comes from stubs/server/settings.json and is kept in the store.
        assertEquals("vip_price", session.getOnlineConfig().unlock_vip_conf)
        // The user JSON saved in the store carries the online config field.
        assertTrue(MmkvStore.getString("user")!!.contains("\"unlock_vip_conf\":\"vip_price\""))

        val report = report("play_video", 12.5, 3)
        // A successful report's state is "1".
        assertEquals("1", (report as Result.Ok).data?.state)
        // TestServer.events gives the request bodies the server logged; each of the report's
        // fields must appear, ecpm as text.
        assertTrue(TestServer.events().any {
            it.contains("\"event_name\":\"play_video\"") && it.contains("\"ecpm\":\"12.5\"") &&
                it.contains("\"report_data\":\"3\"") && it.contains("\"userid\":\"$id\"")
        })
        // The short form the unlock screens use: receive_vip, ecpm 0.0, report_data 2, ad source 9.
        UserRepository.reportEvent()
        // The no-argument form takes no callback, so the test waits for the server to log it. The
        // fields must appear in exactly this order in one body.
        assertTrue(idleUntil { TestServer.events().any { it.contains("\"event_name\":\"receive_vip\",\"ecpm\":\"0.0\",\"report_data\":\"2\",\"ad_source\":\"9\",\"userid\":\"$id\"") } })

        // The server gone after the login: ErrorInterceptor's 499 ends in onError.
        TestServer.stop()
        val failed = report("play_video", 0.0, 4) as Result.Error
        assertEquals(499, failed.code)
        // The message is passed as the assertion text, so a failure shows what came back.
        assertTrue(failed.message, failed.message.contains("无法连接到服务器"))
    }

    @Test
    fun serverDownFallsBackToTheLocalGuestAndReportsFailWithApiError() {
        TestServer.stop()
        launch()
        // With no server, the splash's host check sets no host.
        assertEquals("", ApiHost.getInstance().getHost())
        val session = UserSession.getInstance()
        val json = AppContext.instance.getAppJson()
        // The guest comes from the app data: its uid and nick strings contain the session's id and
        // nickname, and the id is saved under "uid".
        assertTrue(json.uid!!.contains(session.getUserId()))
        assertEquals(MmkvStore.getString("uid"), session.getUserId())
        assertTrue(json.nick!!.contains(session.getNickname()))
        // A report then fails with code 0 and the app data's apiError text.
        assertEquals(Result.Error(0, json.apiError!!), report("play_video", 0.0, 1))
    }

    /** The server's signature rule, on the posts the app's own client signs: a field changed after signing, or no sign, is refused. */
    @Test
    fun serverRefusesTamperedAndUnsignedPosts() {
        TestServer.start()
        // Sets the host directly instead of running the login.
        ApiHost.getInstance().setHost("localhost:${TestServer.PORT}")
        val retrofit = RetrofitFactory.createDefaultRetrofit()
        /** Posts a report through the app's client, with [change] applied to the signed form; the route ResultObserver took and its answer. */
        fun post(change: (MutableMap<String, String>) -> Unit): Pair<String, ResultData<Report?>> {
            // Added after the client's existing interceptors, so it receives the form as already
            // signed.
            val client = (retrofit.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
                val body = chain.request().body as FormBody
                // LinkedHashMap keeps the fields in the form's order when the form is rebuilt.
                val fields = (0 until body.size).associateTo(LinkedHashMap()) { body.name(it) to body.value(it) }
                change(fields)
                val form = FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()
                chain.proceed(chain.request().newBuilder().post(form).build())
            }.build()
            var routed: Pair<String, ResultData<Report?>>? = null
            retrofit.newBuilder().client(client).build().create(ApiService::class.java)
                .reportData("play_video", "1.0", "1", "9").subscribe(object : ResultObserver<Report?>() {
                    override fun onSuccess(response: ResultData<Report?>) { routed = "success" to response }
                    override fun onFailure(response: ResultData<Report?>) { routed = "failure" to response }
                })
            // routed is read as soon as subscribe returns, so the call must complete on this
            // thread.
            return routed!!
        }
        // An untouched post succeeds. A changed field gives code 0 with "bad sign", and a removed
        // sign gives code 0 with "missing sign"; both go through onFailure because the code is not
        // 1.
        assertEquals("success", post {}.first)
        assertEquals("failure" to ResultData<Report?>(null, 0, "bad sign"), post { it["report_data"] = "99" })
        assertEquals("failure" to ResultData<Report?>(null, 0, "missing sign"), post { it.remove("sign") })
    }

    /**
     * Either outcome of a Callback, held as data so outcomes can be compared with assertEquals.
     */
    private sealed class Result {
        data class Ok(val data: Report?) : Result()
        data class Error(val code: Int, val message: String) : Result()
    }

    private fun report(event: String, ecpm: Double, count: Int): Result {
        var result: Result? = null
        UserRepository.reportEvent(event, ecpm, count, object : Callback<Report?> {
            override fun onSuccess(data: Report?) { result = Result.Ok(data) }
            override fun onError(code: Int, message: String) { result = Result.Error(code, message) }
        })
        // The callback may arrive after reportEvent returns, so the test waits until it has run.
        assertTrue(idleUntil { result != null })
        return result!!
    }

    /** The app's start from the launcher intent, through the splash's host check and guest login, until MainActivity opens. */
    private fun launch() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
        // The wait ends once LoginActivity starts any activity; which one it starts is not checked
        // here.
        assertTrue(idleUntil { shadowOf(login).nextStartedActivity != null })
    }
}

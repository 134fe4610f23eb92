/*
 * Retrofit declarations for the guest login and event report calls; both send form-encoded POST
 * fields and return RxJava Observables wrapping ResultData, with paths resolved against the
 * Retrofit base URL.
 */
package app.net

import com.privolin.entity.Report
import com.privolin.entity.UserInfo
import com.privolin.net.entity.ResultData
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiService {
    @FormUrlEncoded
    @POST("user/guest_login")
    fun guestLogin(@Field("emulator") emulator: String?): Observable<ResultData<UserInfo?>>

    @FormUrlEncoded
    @POST("content/report_data")
    open fun reportData(
        @Field("event_name") event_name: String?,
        @Field("ecpm") ecpm: String?,
        @Field("report_data") report_data: String?,
        @Field("ad_source") ad_source: String?
    ): Observable<ResultData<Report?>>
}

package unnamed

import com.google.gson.JsonArray
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

/** The report server's log intake: [ReportManager] sends the stored crash and event logs in batches. */
interface ReportApi {

    /** Reply of the log intake: [code] 200 when the batch is kept. */
    class Reply {
        var code: Int = 0
    }

    @POST("api/v1/report/app-logs")
    suspend fun sendReports(@Body logs: JsonArray): Reply

    companion object {
        /** A client of [service] on the report server at [url] (the stored report URL). */
        fun <T> create(url: String, service: Class<T>): T {
            val base = if (url.endsWith("/")) url else "$url/"
            return Retrofit.Builder()
                .baseUrl(base)
                .client(OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service)
        }
    }
}

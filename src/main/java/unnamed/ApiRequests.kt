package unnamed

import com.google.gson.Gson
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Building the REST clients and the parts of their requests that every call shares. */
object ApiRequests {
    /**
     * Retrofit wants a base URL although every call names its full URL (from the stored server settings);
     * this one is never requested.
     */
    private const val UNUSED_BASE_URL = "http://localhost/"

    /** Adds the OAuth client ([credentials] = [client_id, client_secret]) and the fleet to a token request. */
    @JvmStatic
    fun addClientCredentials(credentials: Array<String>?, fleetId: String?, query: HashMap<String, Any>) {
        if (credentials != null && credentials.isNotEmpty()) {
            query["client_id"] = credentials[0]
            if (credentials.size > 1) query["client_secret"] = credentials[1]
        }
        query["fleetId"] = fleetId.orEmpty()
    }

    /** Sends the stored access token as "Authorization: Bearer <token>" unless the call sets its own. */
    class TokenInterceptor(private val store: DriverPersistentStore) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            if (request.header("Authorization") != null) return chain.proceed(request)
            val token = store.getAccessToken()
            if (token.isNullOrEmpty()) return chain.proceed(request)
            return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
        }
    }

    @JvmStatic
    fun okHttpClient(store: DriverPersistentStore): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(TokenInterceptor(store))
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private fun retrofit(store: DriverPersistentStore, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(UNUSED_BASE_URL)
        .client(okHttpClient(store))
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    @JvmStatic
    fun appApi(store: DriverPersistentStore, gson: Gson): AppApi = retrofit(store, gson).create(AppApi::class.java)

    @JvmStatic
    fun menuApi(store: DriverPersistentStore, gson: Gson): MenuApi = retrofit(store, gson).create(MenuApi::class.java)
}

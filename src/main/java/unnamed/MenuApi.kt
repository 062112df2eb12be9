package unnamed

import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Body
import retrofit2.http.Query
import retrofit2.http.Url

/** The menu server (delivery and shop-for-you item forms), signed with the map provider token ("Token <value>"). */
interface MenuApi {
    @GET
    suspend fun getMenu(
        @Url url: String,
        @Query("countryCode") countryCode: String,
        @Header("Authorization") token: String,
        @Header("Accept-Language") language: String
    ): MenuItemsResponse

    @POST
    suspend fun getMenuItems(
        @Url url: String,
        @Body query: HashMap<String, Any>,
        @Header("Authorization") token: String,
        @Header("Accept-Language") language: String
    ): MenuDetail
}

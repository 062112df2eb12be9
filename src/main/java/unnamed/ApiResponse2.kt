package unnamed

import com.google.gson.JsonObject

/** Reply of socket `createCreditToken`: the saved card, or a "3ds_url" (and "type") to finish on, or a "message". */
class ApiResponse2 : BaseResponse() {
    var response: JsonObject? = null
}

/*
 * Error carrying a numeric code and a message, as an ApiError subtype.
 */
package unnamed

data class MapError(val code : Int, val error : String) : ApiError()

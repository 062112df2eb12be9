/*
 * Response giving a queue's id and name, on top of BaseResponse's fields.
 */
package unnamed

data class EnterQueue(
    val queueId : String,
    val name: String
) : BaseResponse()

package unnamed

/** Reply of accepting a booking (socket `accept`/`acceptPre`, REST booking and marketplace accept). */
class AcceptResponse : BaseResponse() {
    /** The driver's limit of jobs (in all, or per day) that refused the booking (codes 302, 303). */
    var limit: Int? = null
}

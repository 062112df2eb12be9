package unnamed

/** Reply of socket `arrive_booking` and `noShowCountDown`: seconds left before a no-show may be reported. */
class CountDownResponse : BaseResponse() {
    var countDown: Int = 0
}

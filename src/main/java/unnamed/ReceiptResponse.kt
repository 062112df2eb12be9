package unnamed

/** Reply of report `list-tickets-by-driver-and-status`: one page of the driver's finished bookings (receipts). */
class ReceiptResponse : BaseResponse() {
    var response: List<Booking>? = null
}

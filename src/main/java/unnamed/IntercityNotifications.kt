package unnamed

/** Reply of `api/v3/intercity/route-notifications`: the routes, each with [RouteModel.check] set when it has news. */
class IntercityNotifications : BaseResponse() {
    var notifications: List<RouteModel>? = null
}

/** Another name of [IntercityNotifications]. */
typealias NotificationsResponse = IntercityNotifications

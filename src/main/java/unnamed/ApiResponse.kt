package unnamed

/** Reply of socket `editProfile`. */
class ApiResponse : BaseResponse() {
    /** The driver's profile as the server keeps it after the change. */
    var response: Balance2? = null

    companion object {
        /** The profile screen's name for the avatar event. */
        fun AvatarPayload() = AvatarEvents.AvatarPayload()
    }
}

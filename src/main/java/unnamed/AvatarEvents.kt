package unnamed

/** Bus events about the driver's avatar. */
object AvatarEvents {
    /** Posted by the profile screen after a new avatar is saved: [avatar] is the image, Base64. */
    class AvatarPayload(var avatar: String? = null)
}

package unnamed

/** The "completedProfile" push (no fields are read). */
class ProfileResponse

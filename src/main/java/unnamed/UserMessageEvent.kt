package unnamed

/** Bus event: the driver's profile was completed or the account activated. */
class UserMessageEvent(val accountActivated: Boolean, val profileCompleted: Boolean)

package unnamed

/** Posted on the bus when the driver leaves the change-password screen; showFlag as the screen was opened. */
class ChangePasswordEvent(val showFlag: Boolean)

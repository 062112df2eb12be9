package unnamed

/** Bus event: the server asks the signed-in device to verify again (the main screen signs in again). */
class VerificationEvent

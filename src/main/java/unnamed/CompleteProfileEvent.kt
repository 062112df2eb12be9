package unnamed

/** Bus event: the driver should be welcomed and asked to complete the profile when [show]. */
class CompleteProfileEvent(val show: Boolean?)

package unnamed

/** The "activated" push (no fields are read). */
class ActivatedModel

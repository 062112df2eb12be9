package unnamed

/** A GPS point of a legacy track being copied into the current database. */
data class TrackPoint(val lat: Double, val lng: Double, val bookId: String?)

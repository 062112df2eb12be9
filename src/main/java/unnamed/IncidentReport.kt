package unnamed

/** The "incident" push. */
class IncidentReport {
    var info: Info? = null

    class Info {
        var bookId: String = ""
    }
}

/*
 * Holds the bookId carried in the push's info object.
 */
package unnamed

/** The "assignedJobToAnother" push. */
class JobAssignment {
    var info: Info? = null

    class Info {
        var bookId: String? = null
    }
}

package unnamed

/** The server's demand for an app update: the package to open and what is new in it. */
class UpdateResponse(var packageId: String? = null, var whatIsNew: ArrayList<String>? = null)

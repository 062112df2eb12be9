/*
 * Serializable holder of a document's name and its URL string.
 */
package unnamed

import java.io.Serializable

data class Document(val documentName: String,
                    val documentUrl: String) : Serializable

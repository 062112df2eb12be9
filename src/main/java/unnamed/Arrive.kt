/*
 * Serializable pair of an integer value and a limited flag.
 */
package unnamed

import java.io.Serializable

data class Arrive(var value : Int = 0,
                  var isLimited: Boolean = false) : Serializable

/*
 * Declares a named marker constant and a receiver conversion to jw1.
 */
@file:JvmName("iw1")

package unnamed

val CONDITION_FALSE: Any = tw1("CONDITION_FALSE")

fun Any.b(): jw1 = (this as? qw1)?.a ?: this as jw1

package unnamed

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A single shared do-nothing callback for places that require a Function0.
 */
object EmptyAction : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke(): Unit = Unit
}

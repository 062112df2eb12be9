/*
 * Builds Handlers that can post asynchronous messages, which a looper's sync barriers do not hold
 * back. Reflection is used because these entry points are not public on every API level. An async
 * request uses createAsync on API 28 and up, the three-argument constructor on API 16 to 27, and a
 * plain Handler otherwise.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import java.lang.reflect.Constructor
import kotlinx.coroutines.android.asCoroutineDispatcher

object MainHandlerFactory {
    init {
        runCatching {
            createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher()
        }.getOrNull()
    }

    fun createHandler(looper: Looper, async: Boolean): Handler
        = if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            } else {
                try {
                    val declaredConstructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                            Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                    declaredConstructor.newInstance(looper, null, true)
                } catch (e: NoSuchMethodException) {
                    Handler(looper)
                }
            }
        } else {
            Handler(looper)
        }
}

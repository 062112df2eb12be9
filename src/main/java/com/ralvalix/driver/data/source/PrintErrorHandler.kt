/*
 * RxJava error consumer that prints each throwable's stack trace; the one-minute location timer
 * uses it.
 */
package com.ralvalix.driver.data.source

import io.reactivex.functions.Consumer

object PrintErrorHandler : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}

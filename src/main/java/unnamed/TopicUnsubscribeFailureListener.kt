/*
 * Failure listener for the logout topic unsubscribe; it ignores the exception.
 */
package unnamed

import com.google.android.gms.tasks.OnFailureListener

object TopicUnsubscribeFailureListener : OnFailureListener {
    override fun onFailure(it: Exception) {
    }
}

/*
 * Completion listener for the logout topic unsubscribe; it ignores the task.
 */
package unnamed

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object TopicUnsubscribeSuccessListener : OnCompleteListener<Void?> {
    override fun onComplete(it: Task<Void?>) {
    }
}

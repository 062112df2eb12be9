/*
 * Links a child job to its parent so that cancellation travels both ways. A child's failure goes
 * up through the parent's onChildCancelled, and when the parent completes or is cancelled, invoke
 * passes the cause to handleCompletion, which tells the child through onParentCancelled.
 */
package unnamed;

import kotlin.Unit;

public final class ChildHandle extends CancellingNode<JobImpl> implements ChildLink {
    public final ChildJobCallback job;

    public ChildHandle(JobImpl parent, ChildJobCallback childJob) {
        super(parent);
        this.job = childJob;
    }

    @Override
    public boolean childCancelled(Throwable th) {
        // The parent's answer is returned as is, so the caller learns whether the parent took over
        // handling this child's cancellation.
        return ownerJob.onChildCancelled(th);
    }

    @Override
    public Object invoke(Object obj) {
        // The completion argument is a Throwable cause or null, so the cast never fails for the
        // values a completion handler receives.
        handleCompletion((Throwable) obj);
        return Unit.INSTANCE;
    }

    @Override
    public void handleCompletion(Throwable th) {
        // The owning parent job is passed in so the child can tell which parent cancelled it.
        this.job.onParentCancelled(ownerJob);
    }

    @Override
    public String toString() {
        return "ChildHandle[" + this.job + ']';
    }
}

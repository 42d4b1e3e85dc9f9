/*
 * Runs blocks on a TaskScheduler built from the pool sizes, idle time and name given to the
 * constructor. dispatch sends a block through TaskScheduler's defaults helper, while dispatchTask
 * forwards directly to the scheduler's own dispatch.
 */
package unnamed;

public abstract class ScopedDispatcher
extends BaseDispatcher {
    public final String schedulerName;
    public final int corePoolSize;
    public final int maxPoolSize;
    public final long idleTimeNanos;

    public TaskScheduler scheduler;

    @Override
    public void dispatch(DispatchContext context, Runnable block) {
        TaskScheduler.dispatchWithDefaults(this.scheduler, block, null, false, 6, null);
    }

    public final TaskScheduler createScheduler() {
        return new TaskScheduler(this.corePoolSize, this.maxPoolSize, this.idleTimeNanos, this.schedulerName);
    }

    public final void dispatchTask(Runnable task, TaskRunnable block, boolean taskContext) {
        this.scheduler.dispatch(task, block, taskContext);
    }

    public ScopedDispatcher(int corePoolSize, int maxPoolSize, long idleTimeNanos, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleTimeNanos = idleTimeNanos;
        this.schedulerName = schedulerName;
        // Assigned last so that createScheduler sees all four fields already set.
        this.scheduler = createScheduler();
    }
}

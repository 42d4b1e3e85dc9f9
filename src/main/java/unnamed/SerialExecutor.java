/*
 * Runs QueuedTasks one at a time, in submission order, on a single-thread pool. execute queues a
 * task and starts it if none is active. The queue moves on only through onTaskFinished, which
 * clears active and starts the next task.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class SerialExecutor {
    public QueuedTask active = null;
    public final BlockingQueue<Runnable> queue;
    public final ThreadPoolExecutor executor;
    public final ArrayDeque<QueuedTask> tasks = new ArrayDeque<>();

    public final void onTaskFinished(QueuedTask task) {
        this.active = null;
        scheduleNext();
    }

    public SerialExecutor() {
        BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();
        this.queue = blockingQueue;
        // Core and maximum size of 1 with an unbounded queue give exactly one worker thread.
        this.executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, blockingQueue);
    }

    public final void execute(QueuedTask task) {
        task.setExecutor(this);
        this.tasks.add(task);
        if (this.active == null) {
            scheduleNext();
        }
    }

    public final void scheduleNext() {
        QueuedTask next = this.tasks.poll();
        this.active = next;
        if (next != null) {
            // The task received this executor through setExecutor before it runs, which is how it
            // can call onTaskFinished.
            next.executeOnExecutor(this.executor);
        }
    }
}

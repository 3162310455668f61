// Stand-in for the Paper API: a task on the stand-in server's tick clock; an entity's task retires
// once its entity is gone.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public class ScheduledTask {

    private final Consumer<ScheduledTask> task;
    private final long periodTicks;
    private final Entity owner;
    private final Runnable retired;
    private long dueTick;
    private boolean cancelled;

    public ScheduledTask(Consumer<ScheduledTask> task, long dueTick, long periodTicks, Entity owner, Runnable retired) {
        this.task = task;
        this.dueTick = dueTick;
        this.periodTicks = periodTicks;
        this.owner = owner;
        this.retired = retired;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Host side: runs the task if it is due; false once it is done for good. */
    public boolean tick(long currentTick) {
        if (cancelled) {
            return false;
        }
        if (dueTick > currentTick) {
            return true;
        }
        if (owner != null && !owner.isValid()) {
            if (retired != null) {
                retired.run();
            }
            return false;
        }
        task.accept(this);
        dueTick = currentTick + periodTicks;
        return periodTicks > 0 && !cancelled;
    }
}

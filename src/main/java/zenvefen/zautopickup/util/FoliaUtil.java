package zenvefen.zautopickup.util;

import java.util.concurrent.TimeUnit;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

/**
 * Schedules work on Paper's region schedulers, so the plugin runs on Paper and Folia alike.
 */
public final class FoliaUtil {

    private FoliaUtil() {
    }

    /** A scheduled task that can be cancelled. */
    public static final class TaskHandle {

        private final ScheduledTask task;

        private TaskHandle(ScheduledTask task) {
            this.task = task;
        }

        /** Cancels the task. */
        public void cancel() {
            task.cancel();
        }
    }

    /** Runs the task on the global region after the given ticks. */
    public static void runGlobalDelayed(Plugin plugin, Runnable task, long delayTicks) {
        Bukkit.getGlobalRegionScheduler().runDelayed(plugin, scheduled -> task.run(), delayTicks);
    }

    /** Runs the task off the main thread, now. */
    public static void runAsync(Plugin plugin, Runnable task) {
        Bukkit.getAsyncScheduler().runNow(plugin, scheduled -> task.run());
    }

    /** Runs the task off the main thread after delaySeconds, then every periodSeconds. */
    public static TaskHandle runAsyncRepeating(Plugin plugin, Runnable task, long delaySeconds, long periodSeconds) {
        return new TaskHandle(Bukkit.getAsyncScheduler().runAtFixedRate(plugin, scheduled -> task.run(),
                delaySeconds, periodSeconds, TimeUnit.SECONDS));
    }

    /** Runs the task on the entity's region, on the next tick. */
    public static void runForEntity(Plugin plugin, Entity entity, Runnable task) {
        entity.getScheduler().run(plugin, scheduled -> task.run(), null);
    }

    /** Runs the task on the entity's region after delayTicks, then every periodTicks. */
    public static TaskHandle runForEntityRepeating(Plugin plugin, Entity entity, Runnable task,
                                                   long delayTicks, long periodTicks) {
        return new TaskHandle(entity.getScheduler().runAtFixedRate(plugin, scheduled -> task.run(), null,
                delayTicks, periodTicks));
    }
}

// Stand-in for the Paper API: the async scheduler, in time units of 20 ticks a second; tasks run on
// the stand-in server's ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class AsyncScheduler {

    public ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task) {
        return Bukkit.getServer().schedule(task, 0, 0, null, null);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task,
                                        long initialDelay, long period, TimeUnit unit) {
        return Bukkit.getServer().schedule(task, unit.toMillis(initialDelay) / 50, unit.toMillis(period) / 50, null, null);
    }
}

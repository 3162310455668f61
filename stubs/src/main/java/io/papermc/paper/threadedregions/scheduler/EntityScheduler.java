// Stand-in for the Paper API: an entity's scheduler, in ticks; its tasks retire with the entity.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {

    private final Entity entity;

    public EntityScheduler(Entity entity) {
        this.entity = entity;
    }

    public ScheduledTask run(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired) {
        return Bukkit.getServer().schedule(task, 0, 0, entity, retired);
    }

    public ScheduledTask runAtFixedRate(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired,
                                        long initialDelayTicks, long periodTicks) {
        // No delay check here; Paper rejects an initial delay or period below one tick.
        return Bukkit.getServer().schedule(task, initialDelayTicks, periodTicks, entity, retired);
    }
}

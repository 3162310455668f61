// Stand-in for the Paper API: the lifecycle events; COMMANDS hands out the server's command registrar.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import org.bukkit.Bukkit;

public final class LifecycleEvents {

    public static final LifecycleEventType<ReloadableRegistrarEvent<Commands>> COMMANDS =
            new LifecycleEventType<>(() -> new ReloadableRegistrarEvent<>(Bukkit.getServer().getCommands()));

    private LifecycleEvents() {
    }
}

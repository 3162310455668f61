// Stand-in for the Paper server. Besides the API members the plug-in calls, it holds the host side
// that the example and the tests drive: plug-ins, worlds, players joining and quitting, commands
// and one tick counter that runs every scheduled task.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final Commands commands = new Commands();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<ScheduledTask> tasks = new ArrayList<>();
    private long currentTick;

    public Server() {
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<Player> getOnlinePlayers() {
        // This is a copy made now, unlike Bukkit, which returns a view.
        return List.copyOf(players.values());
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /** Returns the world of that name, creating it on first use. */
    public World getWorld(String name) {
        // An unknown name creates a new world here, unlike Bukkit, which returns null.
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Runs a command line (no slash) as the sender; false when no command has that label. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        BasicCommand command = commands.getCommand(parts[0].toLowerCase());
        if (command == null) {
            return false;
        }
        command.execute(new CommandSourceStack(sender), Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    // ── Host side ───────────────────────────────────────────────────

    public Commands getCommands() {
        return commands;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Lets a player join "world" at 0, 64, 0. */
    public Player join(String name, boolean op) {
        Player player = new Player(new Location(getWorld("world"), 0, 64, 0), name, op);
        player.getWorld().addEntity(player);
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Lets a player leave: the open inventory closes, the quit event, then the player is gone. */
    public void quit(Player player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.remove();
    }

    /** Schedules a task; a period of 0 runs it once. */
    public ScheduledTask schedule(Consumer<ScheduledTask> task, long delayTicks, long periodTicks,
                                  Entity owner, Runnable retired) {
        ScheduledTask scheduled = new ScheduledTask(task, currentTick + delayTicks, periodTicks, owner, retired);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Advances the clock by that many ticks, running every task that falls due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            for (ScheduledTask task : new ArrayList<>(tasks)) {
                if (!task.tick(currentTick)) {
                    tasks.remove(task);
                }
            }
        }
    }
}

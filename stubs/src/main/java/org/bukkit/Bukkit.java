// Stand-in for the Paper API: the static entry point, backed by the one stand-in Server.
package org.bukkit;

import java.util.Collection;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static GlobalRegionScheduler getGlobalRegionScheduler() {
        return new GlobalRegionScheduler();
    }

    public static AsyncScheduler getAsyncScheduler() {
        return new AsyncScheduler();
    }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // The owner is dropped here, unlike Paper, where the inventory reports it as its holder.
        return new Inventory(size, title);
    }
}

/*
 * Pulls nearby ground items into a player's inventory on a repeating per-player task, and
 * activeTasks holds at most one task per UUID. Each tick cancels its own task when the player is
 * offline or dead or has autopickup or vacuum turned off, and merely skips the tick in a disabled
 * world. Items pass the global blacklist, the player's filter and optional smelting before being
 * added. Picked amounts raise the same counters as normal pickup.
 */
package zenvefen.zautopickup.managers;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;
import zenvefen.zautopickup.util.FoliaUtil;
import zenvefen.zautopickup.util.InventoryUtil;

public final class VacuumManager {

    private final ZAutoPickupPlugin plugin;
    private final Map<UUID, FoliaUtil.TaskHandle> activeTasks = new ConcurrentHashMap<>();

    public VacuumManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().isVacuumEnabled();
    }

    public void startVacuum(Player player) {
        UUID uuid = player.getUniqueId();
        // A second call for an already active player is ignored, so turning the vacuum on twice
        // does not double the rate.
        if (activeTasks.containsKey(uuid)) return;

        // Radius, interval and cap are read once here and captured by the task, so config changes
        // affect only vacuums started later.
        int radius = plugin.getConfigManager().getVacuumRadius();
        int intervalTicks = plugin.getConfigManager().getVacuumIntervalTicks();
        int maxItems = plugin.getConfigManager().getVacuumMaxItemsPerCycle();

        FoliaUtil.TaskHandle task = FoliaUtil.runForEntityRepeating(plugin, player,
                () -> vacuumTick(player, radius, maxItems), intervalTicks, intervalTicks);

        activeTasks.put(uuid, task);
    }

    public void stopVacuum(UUID uuid) {
        FoliaUtil.TaskHandle task = activeTasks.remove(uuid);
        if (task != null) {
            task.cancel();
        }
    }

    public void stopAll() {
        for (FoliaUtil.TaskHandle task : activeTasks.values()) {
            task.cancel();
        }
        activeTasks.clear();
    }

    public boolean isActive(UUID uuid) {
        return activeTasks.containsKey(uuid);
    }

    private void vacuumTick(Player player, int radius, int maxItems) {
        if (!player.isOnline() || player.isDead()) {
            stopVacuum(player.getUniqueId());
            return;
        }

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        if (!data.isAutopickupEnabled() || !data.isVacuumEnabled()) {
            stopVacuum(player.getUniqueId());
            return;
        }

        if (!plugin.getConfigManager().isWorldEnabled(player.getWorld().getName())) return;

        List<Entity> nearbyEntities = player.getNearbyEntities(radius, radius, radius);
        int picked = 0;

        for (Entity entity : nearbyEntities) {
            // maxItems counts item entities, not item amounts: with a cap of 3, three stacks of 64
            // end the cycle.
            if (picked >= maxItems) break;
            if (!(entity instanceof Item itemEntity)) continue;
            if (itemEntity.isDead() || !itemEntity.isValid()) continue;
            if (itemEntity.getPickupDelay() > 0) continue;

            ItemStack stack = itemEntity.getItemStack();

            if (plugin.getConfigManager().isGloballyBlacklisted(stack.getType())) continue;
            if (!data.passesFilter(stack.getType())) continue;

            // Scanning stops entirely once a stack has no room, rather than moving on to the
            // remaining entities.
            if (!InventoryUtil.hasSpace(player, stack)) break;

            ItemStack finalStack = stack;
            if (data.isAutoSmeltEnabled() && plugin.getAutoSmeltManager().isEnabled()) {
                // smelt returns unmapped items unchanged, so no canSmelt check is needed here.
                finalStack = plugin.getAutoSmeltManager().smelt(stack);
            }

            List<ItemStack> overflow = InventoryUtil.addItems(player, finalStack);
            // Example: adding 64 with 14 overflowing gives 50 picked, and the ground entity is
            // reduced to those 14.
            int pickedAmount = finalStack.getAmount() - (overflow.isEmpty() ? 0 : overflow.get(0).getAmount());

            if (overflow.isEmpty()) {
                itemEntity.remove();
            } else {
                itemEntity.setItemStack(overflow.get(0));
            }

            // When nothing fits, pickedAmount is zero and the stats stay unchanged, but the entity
            // still counts toward the per-cycle cap.
            if (pickedAmount > 0) {
                data.incrementItemsPicked(pickedAmount);
                data.incrementTotalDrops(pickedAmount);
            }
            picked++;
        }
    }
}

/*
 * Decides what happens when a player picks up a ground item. A chain of early returns checks
 * permission, world, the player's autopickup toggle, the global blacklist, the personal filter and
 * the rate limiter, and each failed gate either leaves vanilla pickup alone or cancels it so the
 * item stays on the ground. Smeltable items are cancelled and inserted by hand in their smelted
 * form, while others go through the normal pickup. Both paths raise the PlayerData counters by the
 * amount taken.
 */
package zenvefen.zautopickup.listeners;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;
import zenvefen.zautopickup.util.InventoryUtil;

public final class ItemPickupListener implements Listener {

    private final ZAutoPickupPlugin plugin;

    public ItemPickupListener(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * With HIGH priority and ignoreCancelled, this handler is skipped once an earlier handler has
     * cancelled the pickup, and its own cancellations are what keep items on the ground.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemPickup(EntityPickupItemEvent event) {
        // Players who lack the permission, stand in a disabled world or have autopickup off return
        // before any cancel, so they keep plain vanilla pickup.
        if (!(event.getEntity() instanceof Player player)) return;

        // Permission check
        if (!player.hasPermission("zautopickup.autopickup")) return;

        // World check
        if (!plugin.getConfigManager().isWorldEnabled(player.getWorld().getName())) return;

        // Get player data
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        if (!data.isAutopickupEnabled()) return;

        ItemStack stack = event.getItem().getItemStack();

        // Global blacklist
        if (plugin.getConfigManager().isGloballyBlacklisted(stack.getType())) {
            event.setCancelled(true);
            return;
        }

        // Filter check
        if (data.isFilterEnabled() && !data.passesFilter(stack.getType())) {
            event.setCancelled(true);
            sendFilterWarning(player, data);
            return;
        }

        // Anti-cheat rate limit
        if (!plugin.getAntiCheatManager().checkAndRecord(player.getUniqueId(), player.getName())) {
            event.setCancelled(true);
            return;
        }

        // Auto-smelt check
        if (data.isAutoSmeltEnabled() && plugin.getAutoSmeltManager().isEnabled()
                && plugin.getAutoSmeltManager().canSmelt(stack.getType())) {
            ItemStack smelted = plugin.getAutoSmeltManager().smelt(stack);
            // Cancelling stops the original stack from entering the inventory, so the smelted
            // stack is added manually and the ground entity is updated to match.
            event.setCancelled(true);

            HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(smelted);
            // addItem keys leftovers by argument index, so index 0 is the single smelted stack.
            // Example: 10 smelted with 3 left over; with drop-when-full the entity is removed and
            // the 3 are dropped at the player, otherwise the entity shrinks to those 3.
            if (leftover.isEmpty() || plugin.getConfigManager().isDropWhenInventoryFull()) event.getItem().remove();
            else event.getItem().setItemStack(leftover.get(0)); // what does not fit stays on the ground
            if (!leftover.isEmpty() && plugin.getConfigManager().isDropWhenInventoryFull()) {
                for (ItemStack item : leftover.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), item);
                }
            }

            // In the example above, picked is 10 − 3 = 7, so stats count only what reached the
            // inventory.
            int picked = smelted.getAmount() - (leftover.isEmpty() ? 0 : leftover.get(0).getAmount());
            data.incrementItemsPicked(picked);
            data.incrementTotalDrops(picked);
            return;
        }

        // Inventory full handling
        if (!plugin.getConfigManager().isDropWhenInventoryFull()) {
            // When full inventories should not drop items, a pickup with no room is cancelled and
            // the item stays put. With dropping enabled, vanilla pickup proceeds and the whole
            // stack amount is counted.
            if (!InventoryUtil.hasSpace(player, stack)) {
                event.setCancelled(true);
                return;
            }
        }

        // Track stats
        data.incrementItemsPicked(stack.getAmount());
        data.incrementTotalDrops(stack.getAmount());
    }

    private void sendFilterWarning(Player player, PlayerData data) {
        if (data.isFilterEnabled() && data.getFilteredMaterials().isEmpty()) {
            if (!data.isFilterWarningSent()) {
                player.sendMessage(plugin.getLangManager().getMessage("messages.filter-empty-warning"));
                data.setFilterWarningSent(true);
            }
        }
    }
}

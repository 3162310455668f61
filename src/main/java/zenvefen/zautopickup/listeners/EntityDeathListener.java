/*
 * Moves a killed entity's drops and experience to the player who killed it. After permission,
 * world, config and toggle checks, one anti-cheat throughput check covers the whole death. Drops
 * are then inserted like block drops, and the event's drop list is edited so only what was not
 * taken falls.
 */
package zenvefen.zautopickup.listeners;

import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;
import zenvefen.zautopickup.util.InventoryUtil;

public final class EntityDeathListener implements Listener {

    private final ZAutoPickupPlugin plugin;

    public EntityDeathListener(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();

        Player killer = event.getEntity().getKiller();
        if (killer == null) return;

        if (!killer.hasPermission("zautopickup.autopickup")) return;
        if (!plugin.getConfigManager().isWorldEnabled(killer.getWorld().getName())) return;
        if (!plugin.getConfigManager().isAutopickupEntityDrops()) return;
        // Player victims are handled only when the player-death option is on.
        if (entity instanceof Player && !plugin.getConfigManager().isAutopickupPlayerDeaths()) return;

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(killer.getUniqueId());
        if (!data.isAutopickupEnabled()) return;

        // Mobs have no block location → use checkAndRecord (throughput only, no distance/dup hash).
        if (!plugin.getAntiCheatManager().checkAndRecord(killer.getUniqueId(), killer.getName())) return;

        // Removing an entry from this list keeps it from dropping at the death spot.
        List<ItemStack> drops = event.getDrops();
        Iterator<ItemStack> iterator = drops.iterator();

        while (iterator.hasNext()) {
            ItemStack stack = iterator.next();
            if (stack == null || stack.getType().isAir()) {
                iterator.remove();
                continue;
            }

            // Global blacklist — item drops on ground, does NOT count as dropped
            if (plugin.getConfigManager().isGloballyBlacklisted(stack.getType())) continue;

            // Filter — item stays on ground, does NOT count as dropped
            if (!data.passesFilter(stack.getType())) {
                sendFilterWarning(killer, data);
                continue;
            }

            ItemStack finalStack = stack;
            if (data.isAutoSmeltEnabled() && plugin.getAutoSmeltManager().isEnabled()
                    && plugin.getAutoSmeltManager().canSmelt(stack.getType())) {
                finalStack = plugin.getAutoSmeltManager().smelt(stack);
            }

            // Inventory full — item stays on ground, does NOT count as dropped
            if (!InventoryUtil.hasSpace(killer, finalStack)) continue;

            // On partial insertion the overflow count is written back into the drop, e.g. 16 items
            // with 4 left over leave 4 to fall and add 12 to the stats.
            List<ItemStack> overflow = InventoryUtil.addItems(killer, finalStack);
            int pickedAmount = finalStack.getAmount() - (overflow.isEmpty() ? 0 : overflow.get(0).getAmount());

            if (overflow.isEmpty()) {
                iterator.remove();
            } else {
                stack.setAmount(overflow.get(0).getAmount());
            }

            if (pickedAmount > 0) {
                data.incrementItemsPicked(pickedAmount);
                data.incrementTotalDrops(pickedAmount);
            }
        }

        // A mob kill counts once per death whether or not any drop was taken; player kills are not
        // counted.
        if (!(entity instanceof Player)) {
            data.incrementMobsKilled();
        }

        // Experience goes straight to the killer and the dropped amount is zeroed, so no orbs
        // spawn.
        int xp = event.getDroppedExp();
        if (xp > 0) {
            killer.giveExp(xp);
            event.setDroppedExp(0);
        }
    }

    /**
     * Matches the block listener's check; the flag on PlayerData is shared, so a warning sent
     * there is not repeated here.
     */
    private void sendFilterWarning(Player player, PlayerData data) {
        // Warn only once, while the filter is enabled but empty
        if (data.isFilterEnabled() && data.getFilteredMaterials().isEmpty() && !data.isFilterWarningSent()) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.filter-empty-warning"));
            data.setFilterWarningSent(true);
        }
    }
}

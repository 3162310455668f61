/*
 * Triggers a sell when a player uses a configured auto-sell item with the configured click, given
 * the sell permission and both the sell manager and the player's own toggle being on. On a match
 * the interaction is cancelled, AutoSellManager.executeSell runs and a confirmation is sent.
 */
package zenvefen.zautopickup.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;

public final class AutoSellListener implements Listener {

    private final ZAutoPickupPlugin plugin;

    public AutoSellListener(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Off-hand interactions and those with no hand return here, so one click cannot trigger
        // two sells.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || item.getType().isAir()) return;
        if (!plugin.getConfigManager().isAutoSellItem(item.getType())) return;
        if (!player.hasPermission("zautopickup.sell")) return;
        if (!plugin.getAutoSellManager().isEnabled()
                || !plugin.getPlayerDataManager().getOrCreate(player.getUniqueId()).isAutoSellEnabled()) return;

        Action action = event.getAction();
        String configuredAction = plugin.getConfigManager().getAutoSellTriggerAction();
        boolean requireSneak = plugin.getConfigManager().isAutoSellRequireSneak();

        boolean isRightClick = action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK;
        boolean isLeftClick = action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK;
        boolean isSneaking = player.isSneaking();

        // The setting must equal "RIGHT_CLICK", "LEFT_CLICK" or "BOTH"; any other string matches
        // nothing. With "BOTH" and sneaking required, a right click while standing returns at the
        // sneak check.
        boolean actionMatches = false;
        if (configuredAction.equals("RIGHT_CLICK") && isRightClick) {
            actionMatches = true;
        }
        if (configuredAction.equals("LEFT_CLICK") && isLeftClick) {
            actionMatches = true;
        }
        if (configuredAction.equals("BOTH") && (isRightClick || isLeftClick)) {
            actionMatches = true;
        }

        if (!actionMatches) return;

        if (requireSneak && !isSneaking) return;

        // Cancelling stops the item's normal use for this click.
        event.setCancelled(true);

        plugin.getAutoSellManager().executeSell(player);

        player.sendMessage(plugin.getLangManager().getMessage("messages.sell-executed"));
    }
}

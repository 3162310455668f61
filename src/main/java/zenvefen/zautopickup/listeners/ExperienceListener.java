/*
 * Sends the experience a block break would drop straight to the breaking player instead. This
 * happens only when the player has the autopickup permission, their world is enabled in the config
 * and their player data has autopickup turned on. The amount given is also added to that player's
 * collected-XP count.
 */
package zenvefen.zautopickup.listeners;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;

/**
 * Gives the XP of broken blocks straight to the player.
 */
public final class ExperienceListener implements Listener {

    private final ZAutoPickupPlugin plugin;

    public ExperienceListener(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Running at HIGH after LOW and NORMAL handlers, and skipping cancelled breaks, means XP is
     * only taken from breaks that still go through with their final XP amount.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();

        if (!player.hasPermission("zautopickup.autopickup")) return;
        if (!plugin.getConfigManager().isWorldEnabled(player.getWorld().getName())) return;

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        if (!data.isAutopickupEnabled()) return;

        int xp = event.getExpToDrop();
        // A break with no XP, or a negative amount, gives nothing and leaves the player's count
        // unchanged.
        if (xp > 0) {
            player.giveExp(xp);
            // Setting the drop to zero keeps the same XP from also spawning as orbs, so it is not
            // collected twice.
            event.setExpToDrop(0);
            data.incrementXpCollected(xp);
        }
    }
}

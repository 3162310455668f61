/*
 * Sells items by running the configured command as the player, with %player% replaced by their
 * name. The dispatch is scheduled for the player through FoliaUtil, and nothing happens while
 * auto-sell is off. canSell only reports whether the config lists the material.
 */
package zenvefen.zautopickup.managers;

import org.bukkit.Material;
import org.bukkit.entity.Player;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.util.FoliaUtil;

public final class AutoSellManager {

    private final ZAutoPickupPlugin plugin;

    public AutoSellManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().isAutoSellEnabled();
    }

    public boolean canSell(Material material) {
        return plugin.getConfigManager().isAutoSellItem(material);
    }

    public void executeSell(Player player) {
        if (!isEnabled()) return;

        String command = plugin.getConfigManager().getAutoSellCommand()
                .replace("%player%", player.getName());

        FoliaUtil.runForEntity(plugin, player, () ->
                plugin.getServer().dispatchCommand(player, command));
    }
}

/*
 * Turns items into their smelted form using the material-to-material mappings held in the config,
 * read afresh on each call.
 */
package zenvefen.zautopickup.managers;

import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;

public final class AutoSmeltManager {

    private final ZAutoPickupPlugin plugin;

    public AutoSmeltManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().isAutoSmeltEnabled();
    }

    public boolean canSmelt(Material material) {
        return plugin.getConfigManager().getSmeltMappings().containsKey(material);
    }

    public ItemStack smelt(ItemStack item) {
        // Null and air stacks come back as they are, and so do unmapped types, so callers may pass
        // any stack. A mapped stack is rebuilt with only the result type and the original amount;
        // for example, 5 of a mapped ore become 5 of its result.
        if (item == null || item.getType().isAir()) return item;

        Map<Material, Material> mappings = plugin.getConfigManager().getSmeltMappings();
        Material result = mappings.get(item.getType());
        if (result != null) {
            return new ItemStack(result, item.getAmount());
        }
        return item;
    }

    /**
     * Returns null for a material with no mapping.
     */
    public Material getSmeltResult(Material input) {
        return plugin.getConfigManager().getSmeltMappings().get(input);
    }
}

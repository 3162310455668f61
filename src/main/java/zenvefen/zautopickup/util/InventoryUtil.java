package zenvefen.zautopickup.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Inventory space checks and additions for pickups.
 */
public final class InventoryUtil {

    private InventoryUtil() {
    }

    /** Whether the player's storage has an empty slot or a similar stack with room left. */
    public static boolean hasSpace(Player player, ItemStack stack) {
        for (ItemStack slot : player.getInventory().getStorageContents()) {
            if (slot == null || slot.getType().isAir()) return true;
            if (slot.isSimilar(stack) && slot.getAmount() < slot.getMaxStackSize()) return true;
        }
        return false;
    }

    /** Adds a copy of the stack to the player's inventory; returns what did not fit. */
    public static List<ItemStack> addItems(Player player, ItemStack stack) {
        return new ArrayList<>(player.getInventory().addItem(stack.clone()).values());
    }
}

/*
 * Drives the chest menus for the per-player material filter, telling them apart only by their
 * plain-text titles. In the main menu every click and drag is cancelled and turned into an action.
 * A white pane in a filter slot opens the picker, another item in a filter slot removes its
 * material, and two fixed slots toggle or clear the filter, after which the menu is reopened. The
 * picker instead lets items sit in its upper slots. When it closes, processPicker adds each
 * material, optionally returns the item and reopens the main menu.
 */
package zenvefen.zautopickup.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;
import zenvefen.zautopickup.util.FoliaUtil;

public final class GUIListener implements Listener {

    private final ZAutoPickupPlugin plugin;
    private final Map<UUID, Long> clickCooldowns = new HashMap<>();
    private static final long CLICK_COOLDOWN_MS = 150;

    public GUIListener(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Titles are compared as plain text, so colour and formatting do not affect detection; the
        // picker is tested first because its title also contains the main menu's text.
        String titleStr = plainTitle(event.getView().title());

        // ── Picker inventory ────────────────────────────────────────────────
        if (isPickerGUI(titleStr)) {
            handlePickerClick(event, player, titleStr);
            return;
        }

        // ── Main filter menu ─────────────────────────────────────────────────
        if (!isMainFilterGUI(titleStr)) return;

        // The click is cancelled before the cooldown check, so even throttled clicks cannot move
        // items out of the menu.
        event.setCancelled(true);
        if (!checkCooldown(player)) return;

        int slot = event.getRawSlot();
        ItemStack clicked = event.getCurrentItem();
        // Raw slots from 54 up are the player's own inventory below the menu; those clicks stay
        // cancelled but do nothing.
        if (slot >= 54) return;

        FilterGUI filterGUI = plugin.getFilterGUI();

        if (clicked != null && clicked.getType() == Material.WHITE_STAINED_GLASS_PANE && filterGUI.isFilterSlot(slot)) {
            filterGUI.openPicker(player);
            return;
        }

        // Any other real item in a filter slot has its material removed; the pane colours are
        // excluded so decoration slots never reach handleFilterSlotClick.
        if (filterGUI.isFilterSlot(slot)
                && clicked != null
                && clicked.getType() != Material.WHITE_STAINED_GLASS_PANE
                && clicked.getType() != Material.BLACK_STAINED_GLASS_PANE
                && clicked.getType() != Material.GRAY_STAINED_GLASS_PANE) {
            handleFilterSlotClick(player, slot, clicked);
            return;
        }

        if (slot == FilterGUI.TOGGLE_SLOT) {
            PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
            boolean newState = data.toggleFilter();
            if (newState) player.sendMessage(plugin.getLangManager().getMessage("messages.filter-enabled"));
            else          player.sendMessage(plugin.getLangManager().getMessage("messages.filter-disabled"));
            filterGUI.open(player);
            return;
        }

        if (slot == FilterGUI.CLEAR_SLOT) {
            PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
            data.clearFilters();
            player.sendMessage(plugin.getLangManager().getMessage("messages.filter-cleared"));
            filterGUI.open(player);
        }
    }

    /**
     * Only the done slot and the separator row are cancelled; every other raw slot, including the
     * player's own inventory, passes through so items can be moved freely.
     */
    private void handlePickerClick(InventoryClickEvent event, Player player, String titleStr) {
        int slot = event.getRawSlot();

        if (slot == FilterGUI.DONE_SLOT) {
            // Close picker — inventory contents are processed in onInventoryClose
            event.setCancelled(true);
            player.closeInventory();
            return;
        }

        // Bottom separator slots — cancel so they can't be taken
        if (slot >= FilterGUI.FILTER_SLOTS && slot < 54) {
            event.setCancelled(true);
            return;
        }

        // Slots 0–44 are not cancelled so placed items stay in the slot;
        // they are collected in onInventoryClose.
    }

    /**
     * Each non-empty slot below FILTER_SLOTS goes to addToFilter, which itself reports blacklisted
     * or duplicate materials; the slot is then cleared whether or not the material was added.
     */
    private void processPicker(Player player, Inventory pickerInv) {
        for (int i = 0; i < FilterGUI.FILTER_SLOTS; i++) {
            ItemStack item = pickerInv.getItem(i);
            if (item == null || item.getType() == Material.AIR) continue;

            addToFilter(player, item.getType());

            PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
            // The item is given back only when both the server config and the player's setting
            // allow it, with anything that does not fit dropped at the player's feet; otherwise
            // the cleared item is not returned.
            if (plugin.getConfigManager().isReturnFilterItems() && data.isReturnFilterItems()) {
                Map<Integer, ItemStack> leftover = player.getInventory().addItem(item.clone());
                leftover.values().forEach(li ->
                        player.getWorld().dropItemNaturally(player.getLocation(), li));
            }

            pickerInv.setItem(i, null);
        }

        // The menu is reopened through FoliaUtil.runForEntity rather than directly inside the
        // close event; the isOnline check covers a player who left before the task runs.
        FoliaUtil.runForEntity(plugin, player, () -> {
            if (player.isOnline()) plugin.getFilterGUI().open(player);
        });
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String titleStr = plainTitle(event.getView().title());

        // Picker accepts drag normally — slots 0–44 are free
        if (isPickerGUI(titleStr)) {
            return; // let it through; close handler will collect items
        }
        if (!isMainFilterGUI(titleStr)) return;

        // Each dragged stack landing in a filter slot adds its material; drags touching only other
        // slots change nothing.
        event.setCancelled(true);
        FilterGUI filterGUI = plugin.getFilterGUI();
        for (var entry : event.getNewItems().entrySet()) {
            int slot = entry.getKey();
            ItemStack item = entry.getValue();
            if (slot >= 54 || item == null) continue;
            if (filterGUI.isFilterSlot(slot)) addToFilter(player, item.getType());
        }
        // Resyncs the client, which may still show the dragged items despite the cancellation.
        player.updateInventory();
        plugin.getFilterGUI().open(player);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String titleStr = plainTitle(event.getView().title());
        if (isPickerGUI(titleStr)) {
            processPicker(player, event.getInventory());
        }
    }

    /**
     * The pane checks repeat the caller's with light blue added, so a light blue pane click ends
     * here without changing the filter.
     */
    private void handleFilterSlotClick(Player player, int slot, ItemStack clicked) {
        if (clicked == null) return;
        Material type = clicked.getType();
        if (type == Material.WHITE_STAINED_GLASS_PANE
                || type == Material.BLACK_STAINED_GLASS_PANE
                || type == Material.GRAY_STAINED_GLASS_PANE
                || type == Material.LIGHT_BLUE_STAINED_GLASS_PANE) return;
        removeFromFilter(player, type);
    }

    private void addToFilter(Player player, Material material) {
        if (plugin.getConfigManager().isGloballyBlacklisted(material)) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.filter-item-blacklisted"));
            return;
        }
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        String itemName = FilterGUI.formatName(material);
        if (data.isMaterialFiltered(material)) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.filter-item-already-added", "{item}", itemName));
            return;
        }
        data.addFilteredMaterial(material);
        player.sendMessage(plugin.getLangManager().getMessage("messages.filter-item-added", "{item}", itemName));
    }

    private void removeFromFilter(Player player, Material material) {
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        String itemName = FilterGUI.formatName(material);
        data.removeFilteredMaterial(material);
        player.sendMessage(plugin.getLangManager().getMessage("messages.filter-item-removed", "{item}", itemName));
        plugin.getFilterGUI().open(player);
    }

    /**
     * Rejects a click under 150 ms after this player's last accepted one; rejected clicks do not
     * update the stored time, so accepted at 1000 ms, rejected at 1100, accepted again at 1150.
     */
    private boolean checkCooldown(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        Long last = clickCooldowns.get(uuid);
        if (last != null && now - last < CLICK_COOLDOWN_MS) return false;
        clickCooldowns.put(uuid, now);
        return true;
    }

    private static String plainTitle(Component title) {
        return PlainTextComponentSerializer.plainText().serialize(title);
    }

    private static boolean isMainFilterGUI(String title) {
        return title.contains("zAutoPickup") && !isPickerGUI(title);
    }

    private static boolean isPickerGUI(String title) {
        return title.contains("zAutoPickup » Add Material");
    }
}

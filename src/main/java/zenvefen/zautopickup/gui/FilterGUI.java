/*
 * Builds the two 54-slot chest views for editing a player's pickup filter. The menu copies the
 * player's filtered materials, sorts them, and shows them in the top 45 slots, filling the rest
 * with "add" panes. The bottom row is black panes, with a toggle button whose dye follows the
 * filter state and a clear button on top. The picker leaves the top 45 slots empty for the player
 * to drop items into and puts a done button in the gray bottom row. The slot constants are
 * package-visible so the click handling can match against the same numbers.
 */
package zenvefen.zautopickup.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.config.LangManager;
import zenvefen.zautopickup.data.PlayerData;

/**
 * Builds the filter menu and the material picker; GUIListener handles their clicks.
 */
public final class FilterGUI {

    /**
     * These are the titles shown on the two views; the tests check these exact strings to tell
     * which view is open.
     */
    private static final String TITLE = "zAutoPickup » Filter";
    private static final String PICKER_TITLE = "zAutoPickup » Add Material";
    /**
     * The top five rows of nine (slots 0–44); the bottom row, 45–53, holds the controls.
     */
    static final int FILTER_SLOTS = 45;
    static final int TOGGLE_SLOT = 47;
    static final int DONE_SLOT = 49;
    static final int CLEAR_SLOT = 51;

    private final ZAutoPickupPlugin plugin;

    public FilterGUI(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    /** Opens the filter menu: the filtered materials, "add" panes, the on/off and clear buttons. */
    public void open(Player player) {
        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        LangManager lang = plugin.getLangManager();
        Inventory inv = Bukkit.createInventory(null, 54, Component.text(TITLE));

        List<Material> materials;
        // Copies the set while holding its monitor, so the sort and loop below work on a snapshot
        // instead of the live collection.
        synchronized (data.getFilteredMaterials()) {
            materials = new ArrayList<>(data.getFilteredMaterials());
        }
        // Natural order for an enum is Material's declaration order, not the display name; the
        // tests expect COBBLESTONE in slot 0 ahead of DIAMOND.
        materials.sort(null);

        int slot = 0;
        for (Material material : materials) {
            // If more than 45 materials are filtered, the extras are simply not shown.
            if (slot >= FILTER_SLOTS) break;
            inv.setItem(slot++, button(material, lang.getMessage("gui.filter-item-name", "{item}", formatName(material)),
                    lang.getMessageList("gui.filter-item-lore")));
        }
        // With an empty filter, this fills all 45 slots with white "add" panes.
        while (slot < FILTER_SLOTS) {
            inv.setItem(slot++, button(Material.WHITE_STAINED_GLASS_PANE, lang.getMessage("gui.add-name"),
                    lang.getMessageList("gui.add-lore")));
        }
        // Paints the whole bottom row first; the toggle and clear buttons then overwrite slots 47
        // and 51, and slot 49 stays a black pane in this view.
        for (int i = FILTER_SLOTS; i < 54; i++) {
            inv.setItem(i, button(Material.BLACK_STAINED_GLASS_PANE, Component.empty(), List.of()));
        }

        boolean enabled = data.isFilterEnabled();
        inv.setItem(TOGGLE_SLOT, button(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                lang.getMessage(enabled ? "gui.toggle-on-name" : "gui.toggle-off-name"), lang.getMessageList("gui.toggle-lore")));
        inv.setItem(CLEAR_SLOT, button(Material.LAVA_BUCKET, lang.getMessage("gui.clear-name"),
                lang.getMessageList("gui.clear-lore")));

        player.openInventory(inv);
    }

    /** Opens the picker: free slots 0–44 for items to add, and a done button. */
    public void openPicker(Player player) {
        LangManager lang = plugin.getLangManager();
        Inventory inv = Bukkit.createInventory(null, 54, Component.text(PICKER_TITLE));
        for (int i = FILTER_SLOTS; i < 54; i++) {
            inv.setItem(i, button(Material.GRAY_STAINED_GLASS_PANE, Component.empty(), List.of()));
        }
        inv.setItem(DONE_SLOT, button(Material.BARRIER, lang.getMessage("gui.done-name"), lang.getMessageList("gui.done-lore")));
        player.openInventory(inv);
    }

    /** Whether the slot is one of the menu's filter slots (0–44). */
    public boolean isFilterSlot(int slot) {
        return slot >= 0 && slot < FILTER_SLOTS;
    }

    /** RAW_IRON → "Raw Iron". */
    public static String formatName(Material material) {
        return Arrays.stream(material.name().split("_"))
                .map(word -> word.charAt(0) + word.substring(1).toLowerCase())
                .collect(Collectors.joining(" "));
    }

    /**
     * Returns a new stack on every call, with the display name and lore set through its ItemMeta;
     * an empty lore list gives an item with no lore lines.
     */
    private static ItemStack button(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name);
        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }
}

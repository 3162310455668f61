/*
 * Tests the filter editor end to end: it opens the menu, clicks slots through InventoryClickEvent,
 * fills the picker directly, and checks the chat, inventory and menu layout that result. It covers
 * blacklisted materials, toggling, removal, clearing, whether picker items are returned, and a
 * player quitting with the picker open.
 */
package zenvefen.zautopickup;

import static org.bukkit.Material.BEDROCK;
import static org.bukkit.Material.COBBLESTONE;
import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.DIRT;
import static org.bukkit.Material.WHITE_STAINED_GLASS_PANE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

/** /zap filter: the menu, the picker and the filter they edit. */
class FilterGUITest extends PluginTestBase {

    String title() {
        return plain(player.getOpenInventory().title());
    }

    Inventory menu() {
        return player.getOpenInventory().getTopInventory();
    }

    /** Clicks a slot of the open view, past the menu's 150 ms click cooldown. */
    InventoryClickEvent click(int slot) throws InterruptedException {
        // 160 ms is just over the menu's 150 ms cooldown, so each click is handled rather than
        // dropped.
        Thread.sleep(160);
        return call(new InventoryClickEvent(player.getOpenInventory(), slot));
    }

    /** Opens the picker from the menu, puts the stacks in it and clicks done; returns once the menu is back. */
    void pick(org.bukkit.inventory.ItemStack... stacks) throws InterruptedException {
        run("zap filter");
        // Slot 44 holds an "add" pane when the filter has fewer than 45 entries, and clicking it
        // opens the picker.
        click(44);
        assertEquals("zAutoPickup » Add Material", title());
        for (int i = 0; i < stacks.length; i++) menu().setItem(i, stacks[i]);
        // Clicks in the picker's free slots are not cancelled, so players can move items in and
        // out.
        assertFalse(click(0).isCancelled());
        assertTrue(click(49).isCancelled());
        // Two ticks give the menu time to reopen after done, before the caller checks the title.
        server.tick(2);
    }

    @Test
    void pickerAddsMaterialsAndTheMenuEditsTheFilter() throws Exception {
        start("global-blacklist: [BEDROCK]\n");
        run("zap filter");
        assertEquals("zAutoPickup » Filter", title());
        assertEquals(WHITE_STAINED_GLASS_PANE, menu().getItem(0).getType());
        // A new player's filter starts off.
        assertEquals("Filter: OFF", plain(menu().getItem(47).getItemMeta().displayName()));

        pick(stack(DIAMOND, 2), stack(COBBLESTONE, 1), stack(BEDROCK, 1));
        // BEDROCK is on the global blacklist, so it is rejected with its own message while the
        // other two are added.
        assertTrue(chat(player).containsAll(java.util.List.of("[zAutoPickup] Diamond added to the filter.",
                "[zAutoPickup] Cobblestone added to the filter.",
                "[zAutoPickup] That material can't be picked up on this server.")));
        // By default the picked stacks go back to the player: 2 diamonds and 1 cobblestone.
        assertEquals(2, count(player, DIAMOND));
        assertEquals(1, count(player, COBBLESTONE));
        assertEquals("zAutoPickup » Filter", title());
        // Menu order follows the Material declaration order, so cobblestone comes before diamond,
        // and slot 2 goes back to an add pane.
        assertEquals(COBBLESTONE, menu().getItem(0).getType());
        assertEquals(DIAMOND, menu().getItem(1).getType());
        assertEquals(WHITE_STAINED_GLASS_PANE, menu().getItem(2).getType());

        click(47);
        assertEquals("[zAutoPickup] Filter enabled: only filtered materials are picked up.", lastChat());
        // With the filter on, only the diamond is picked up and the dirt is left: 2 returned
        // diamonds plus this 1 gives 3.
        assertEquals(1, breakBlock(1, stack(DIAMOND, 1), stack(DIRT, 1)).size());
        assertEquals(3, count(player, DIAMOND));

        // Clicking a filtered material removes it, and the menu is redrawn with diamond moved up
        // to slot 0.
        click(0);
        assertEquals("[zAutoPickup] Cobblestone removed from the filter.", lastChat());
        assertEquals(DIAMOND, menu().getItem(0).getType());
        click(51);
        assertEquals("[zAutoPickup] Filter cleared.", lastChat());
        assertEquals(WHITE_STAINED_GLASS_PANE, menu().getItem(0).getType());
        click(47);
        assertEquals("[zAutoPickup] Filter disabled.", lastChat());
        // With the filter off again, the dirt is picked up.
        assertTrue(breakBlock(2, stack(DIRT, 1)).isEmpty());
    }

    @Test
    void pickerItemsAreKeptWhenReturnFilterItemsIsOff() throws Exception {
        start("return-filter-items: false\n");
        pick(stack(DIAMOND, 2));
        assertEquals("[zAutoPickup] Diamond added to the filter.", chat(player).get(0));
        // With return-filter-items false, the picker consumes the stacks while still adding their
        // materials.
        assertEquals(0, count(player, DIAMOND));
    }

    @Test
    void pickerItemsComeBackWhenThePlayerQuitsWithThePickerOpen() throws Exception {
        start("");
        run("zap filter");
        click(44);
        menu().setItem(0, stack(DIAMOND, 2));
        // Quitting with the picker open returns the items at once; the tick lets the quit handling
        // finish before the rejoin.
        server.quit(player);
        assertEquals(2, count(player, DIAMOND));
        server.tick(1);
        player = server.join("Steve", false);
        // After rejoining, diamond is still filtered, so the picker contents were applied on quit.
        assertTrue(plugin.getPlayerDataManager().getOrCreate(player.getUniqueId()).isMaterialFiltered(DIAMOND));
    }
}

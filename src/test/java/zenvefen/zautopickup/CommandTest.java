/*
 * Runs /zap sub-commands through the test server, using helpers from the shared base class:
 * start(config) enables the plugin, run sends a command as the test player, and lastChat/chat read
 * the player's messages as plain text. The tests check the autopickup toggle, the
 * sneak-right-click sell trigger, the stats output, reload permissions and its effect, the help
 * text, unknown sub-commands, console-only rejection, per-sub-command permission denial, and tab
 * completion.
 */
package zenvefen.zautopickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.papermc.paper.command.brigadier.CommandSourceStack;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The /zap sub-commands and the sell trigger. */
class CommandTest extends PluginTestBase {

    @Test
    void toggleTurnsAutopickupOffAndOn() throws Exception {
        start("");
        run("zap toggle");
        assertEquals("[zAutoPickup] Autopickup disabled.", lastChat());
        // With autopickup off, the single diamond is still in the returned list of drops left on
        // the ground.
        assertEquals(1, breakBlock(1, stack(Material.DIAMOND, 1)).size());
        run("zap toggle");
        assertEquals("[zAutoPickup] Autopickup enabled.", lastChat());
        // This break uses a new block position. Breaking the same position again right away is
        // treated as a duplicate event (see PickupTest), so reusing position 1 would mask the
        // result.
        assertTrue(breakBlock(2, stack(Material.DIAMOND, 1)).isEmpty());
    }

    @Test
    void sellTriggerDispatchesTheCommandOnlyWhenSellIsOnAndTheClickMatches() throws Exception {
        // The sell command has a %player% placeholder, and BLAZE_ROD is the only item that
        // triggers it.
        start("auto-sell:\n  command: \"sellall %player%\"\n  items: [BLAZE_ROD]\n");
        List<String> sold = new ArrayList<>();
        // Records the sender name and arguments, so "Steve Steve" at the end means the player ran
        // the command with %player% replaced by their own name.
        server.getCommands().register("sellall", "", List.of(),
                (stack, args) -> sold.add(stack.getSender().getName() + " " + String.join(" ", args)));
        ItemStack rod = stack(Material.BLAZE_ROD, 1);
        player.setSneaking(true);

        // Sneaking right-click with the rod does nothing yet, because auto-sell is still off.
        assertFalse(call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, rod, EquipmentSlot.HAND)).isCancelled());
        run("zap sell");
        assertEquals("[zAutoPickup] Auto-sell enabled.", lastChat());
        // With sell on, a left click is still ignored, and so is a right click without sneaking
        // below.
        assertFalse(call(new PlayerInteractEvent(player, Action.LEFT_CLICK_AIR, rod, EquipmentSlot.HAND)).isCancelled());
        player.setSneaking(false);
        assertFalse(call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, rod, EquipmentSlot.HAND)).isCancelled());
        // A tick lets any scheduled dispatch run, so an empty list proves that none of the three
        // clicks triggered a sale.
        server.tick(1);
        assertTrue(sold.isEmpty());

        player.setSneaking(true);
        // Sneaking, a right click, a listed item and sell turned on must all hold. The event is
        // then cancelled and the command runs on the next tick.
        assertTrue(call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, rod, EquipmentSlot.HAND)).isCancelled());
        assertEquals("[zAutoPickup] Selling your items...", lastChat());
        server.tick(1);
        assertEquals(List.of("Steve Steve"), sold);
    }

    @Test
    void statsShowThePlayersCounts() throws Exception {
        start("");
        breakBlock(1, stack(Material.DIAMOND, 3));
        run("zap stats");
        // One block dropping three diamonds gives 1 block, 3 items and 3 total drops.
        assertTrue(chat(player).containsAll(List.of("Blocks mined: 1", "Items picked up: 3", "Total drops: 3")));
    }

    @Test
    void reloadRereadsConfigForAdminsOnly() throws Exception {
        start("");
        // Writes the config after start, so the new language and radius take effect only through a
        // reload.
        writeConfig("language: lang_es.yml\nvacuum:\n  radius: 9\n");
        run("zap reload");
        // The test player lacks the reload permission, so nothing is reloaded.
        assertEquals("[zAutoPickup] You don't have permission to do that.", lastChat());

        server.dispatchCommand(server.getConsoleSender(), "zap reload");
        // The console's reply is already in Spanish, so the language switch happens before the
        // confirmation is sent.
        assertEquals("[zAutoPickup] Configuración recargada.", plain(server.getConsoleSender().messages.get(0)));
        run("zap vacuum");
        assertEquals("[zAutoPickup] Aspiradora activada (radio 9).", lastChat());
    }

    @Test
    void helpUnknownPlayerOnlyNoPermissionAndSuggestions() throws Exception {
        start("");
        run("zap");
        // The bare command prints the help: nine lines, with the filter entry at index 2.
        assertEquals(9, player.messages.size());
        assertEquals("/zap filter - edit your pickup filter", chat(player).get(2));
        run("zap nope");
        assertEquals("[zAutoPickup] Unknown subcommand. Use /zap help.", lastChat());

        server.dispatchCommand(server.getConsoleSender(), "zap stats");
        assertEquals("[zAutoPickup] Only players can use this command.", plain(server.getConsoleSender().messages.get(0)));
        for (String sub : List.of("toggle", "filter", "vacuum", "smelt", "sell", "stats", "help")) {
            // An attachment set to false negates the permission for that sub-command; help is
            // gated by zautopickup.use.
            player.addAttachment(plugin, sub.equals("help") ? "zautopickup.use" : "zautopickup." + sub, false);
            player.messages.clear();
            run("zap " + sub);
            assertEquals(List.of("[zAutoPickup] You don't have permission to do that."), chat(player), sub);
        }

        Player admin = server.join("Admin", true);
        var command = server.getCommands().getCommand("zap");
        // Suggestions keep the order of the sub-command list and are filtered by prefix. Only
        // admins see reload, and a second argument gets no suggestions.
        assertEquals(List.of("smelt", "sell", "stats"), command.suggest(new CommandSourceStack(admin), new String[] {"s"}));
        assertEquals(List.of("reload"), command.suggest(new CommandSourceStack(admin), new String[] {"r"}));
        assertEquals(List.of(), command.suggest(new CommandSourceStack(player), new String[] {"r"}));
        assertEquals(List.of(), command.suggest(new CommandSourceStack(admin), new String[] {"sell", "x"}));
    }
}

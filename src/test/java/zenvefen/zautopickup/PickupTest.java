/*
 * Tests the pickup paths and the rules that gate them. Block breaks are checked through
 * breakBlock, which returns the drops left on the ground. Mob and player deaths, ground pickups,
 * block XP and the vacuum are covered too. Each test starts the plugin with a small config, fires
 * events or advances ticks, and checks inventory counts, event state, chat, logs and the player's
 * stored counters. The rules are world control, anti-cheat rate, distance and duplicate limits,
 * full-inventory handling, smelt mappings and the empty-filter warning.
 */
package zenvefen.zautopickup;

import static org.bukkit.Material.BONE;
import static org.bukkit.Material.COBBLESTONE;
import static org.bukkit.Material.DIAMOND;
import static org.bukkit.Material.DIRT;
import static org.bukkit.Material.GOLD_INGOT;
import static org.bukkit.Material.IRON_INGOT;
import static org.bukkit.Material.RAW_GOLD;
import static org.bukkit.Material.RAW_IRON;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import zenvefen.zautopickup.data.PlayerData;

/** Block drops, mob drops, ground pickup, block XP, the vacuum, and the rules they rest on. */
class PickupTest extends PluginTestBase {

    PlayerData data() {
        return plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
    }

    /**
     * Sets the killer so the death is credited to the test player. The drops go in a mutable list
     * so the listener can empty it.
     */
    EntityDeathEvent kill(LivingEntity victim, int xp, ItemStack... drops) {
        victim.setKiller(player);
        return call(new EntityDeathEvent(victim, new ArrayList<>(List.of(drops)), xp));
    }

    @Test
    void blockDropsGoIntoTheInventoryAndTheBlockCountsOnce() throws Exception {
        start("");
        // An empty result means both drops went into the inventory.
        assertTrue(breakBlock(1, stack(DIAMOND, 2), stack(COBBLESTONE, 1)).isEmpty());
        assertEquals(2, count(player, DIAMOND));
        assertEquals(1, count(player, COBBLESTONE));
        assertEquals(1, data().getBlocksMined());
        assertEquals(3, data().getItemsPicked());
        // One block is counted once, while the items and total drops count 2 + 1 = 3.
        assertEquals(3, data().getTotalDrops());
    }

    @Test
    void mobDropsAndXpGoToTheKillerButPlayerDeathsOnlyWhenEnabled() throws Exception {
        start("");
        EntityDeathEvent event = kill(new LivingEntity(new Location(player.getWorld(), 2, 64, 0)), 5, stack(BONE, 3));
        // The listener clears the drops and zeroes the dropped XP, and gives both straight to the
        // killer: 3 bones and 5 XP.
        assertTrue(event.getDrops().isEmpty());
        assertEquals(0, event.getDroppedExp());
        assertEquals(3, count(player, BONE));
        assertEquals(5, player.getTotalExperience());
        assertEquals(1, data().getMobsKilled());

        Player alex = server.join("Alex", false);
        // Player deaths keep their drops until autopickup-player-deaths is enabled and reloaded.
        assertEquals(1, kill(alex, 4, stack(DIRT, 1)).getDrops().size());
        writeConfig("autopickup-player-deaths: true\n");
        server.dispatchCommand(server.getConsoleSender(), "zap reload");
        assertTrue(kill(alex, 4, stack(DIRT, 1)).getDrops().isEmpty());
        // Killing a player does not add to the mob kill count, which stays 1.
        assertEquals(1, data().getMobsKilled());
    }

    @Test
    void groundPickupSmeltsCountsAndCancelsBlacklisted() throws Exception {
        start("global-blacklist: [COBBLESTONE]\n");
        Item iron = player.getWorld().dropItemNaturally(player.getLocation(), stack(RAW_IRON, 2));
        // Raw iron is smelted on pickup: the event is cancelled, the item entity is removed, and 2
        // ingots are added.
        assertTrue(call(new EntityPickupItemEvent(player, iron)).isCancelled());
        assertFalse(iron.isValid());
        assertEquals(2, count(player, IRON_INGOT));

        Item diamond = player.getWorld().dropItemNaturally(player.getLocation(), stack(DIAMOND, 1));
        // A diamond that needs no smelting goes through vanilla pickup, yet it is still counted: 2
        // + 1 = 3.
        assertFalse(call(new EntityPickupItemEvent(player, diamond)).isCancelled());
        assertEquals(3, data().getItemsPicked());

        Item cobble = player.getWorld().dropItemNaturally(player.getLocation(), stack(COBBLESTONE, 1));
        // A blacklisted item is blocked and not counted.
        assertTrue(call(new EntityPickupItemEvent(player, cobble)).isCancelled());
        assertEquals(3, data().getItemsPicked());
    }

    @Test
    void groundPickupSmeltLeavesWhatDoesNotFitOnTheGround() throws Exception {
        start("drop-when-inventory-full: false\n");
        // 35 slots of 64 dirt and 63 ingots in slot 35 leave room for exactly one ingot.
        for (int i = 0; i < 35; i++) player.getInventory().setItem(i, stack(DIRT, 64));
        player.getInventory().setItem(35, stack(IRON_INGOT, 63));
        Item iron = player.getWorld().dropItemNaturally(player.getLocation(), stack(RAW_IRON, 2));
        assertTrue(call(new EntityPickupItemEvent(player, iron)).isCancelled());
        assertEquals(64, count(player, IRON_INGOT));
        assertTrue(iron.isValid());
        // Only one raw iron is smelted in. The other stays on the ground as the same entity, now
        // with amount 1, and only 1 is counted.
        assertEquals(1, iron.getItemStack().getAmount());
        assertEquals(1, data().getItemsPicked());
    }

    @Test
    void blockXpGoesToThePlayerOnlyWithAutopickupOn() throws Exception {
        start("");
        BlockBreakEvent event = call(new BlockBreakEvent(player.getWorld().getBlockAt(1, 64, 0), player, 7));
        assertEquals(0, event.getExpToDrop());
        // The block's 7 XP goes to the player instead of dropping, and shows up in stats.
        assertEquals(7, player.getTotalExperience());
        run("zap stats");
        assertTrue(chat(player).contains("XP collected: 7"));

        run("zap toggle");
        event = call(new BlockBreakEvent(player.getWorld().getBlockAt(2, 64, 0), player, 7));
        // With autopickup off, the XP stays on the event, and the collected total is still 7.
        assertEquals(7, event.getExpToDrop());
        assertEquals(7, data().getXpCollected());
    }

    @Test
    void vacuumPullsItemsEachIntervalAndResumesOnJoin() throws Exception {
        start("");
        run("zap vacuum");
        assertEquals("[zAutoPickup] Vacuum enabled (radius 5).", lastChat());
        player.getWorld().dropItemNaturally(new Location(player.getWorld(), 3, 64, 0), stack(DIAMOND, 1));
        // The diamond at x=3 is later pulled and the dirt at x=9 is not, which fits the radius of
        // 5 announced above.
        player.getWorld().dropItemNaturally(new Location(player.getWorld(), 9, 64, 0), stack(DIRT, 1));
        server.tick(9);
        assertEquals(0, count(player, DIAMOND));
        server.tick(1);
        // Nothing arrives in the first 9 ticks, and the pull happens on the 10th.
        assertEquals(1, count(player, DIAMOND));
        assertEquals(0, count(player, DIRT));

        server.quit(player);
        server.tick(1);
        player = server.join("Steve", false);
        player.getWorld().dropItemNaturally(new Location(player.getWorld(), 1, 64, 0), stack(RAW_GOLD, 1));
        server.tick(30);
        // The vacuum was saved as on, so it resumes after the rejoin. Pulled raw gold is also
        // smelted into an ingot.
        assertEquals(1, count(player, GOLD_INGOT));
    }

    // ── Rules ──────────────────────────────────────────────────────

    @Test
    void worldWhitelistAndBlacklist() throws Exception {
        start("world-control:\n  mode: whitelist\n  worlds: [mining]\n");
        // A whitelist that names only another world leaves the drop on the ground here.
        assertEquals(1, breakBlock(1, stack(DIAMOND, 1)).size());

        writeConfig("world-control:\n  mode: blacklist\n  worlds: [WORLD]\n");
        server.dispatchCommand(server.getConsoleSender(), "zap reload");
        // Blacklisting WORLD also leaves the drop, so the test world matches that entry.
        assertEquals(1, breakBlock(2, stack(DIAMOND, 1)).size());

        writeConfig("world-control:\n  mode: blacklist\n  worlds: [mining]\n");
        server.dispatchCommand(server.getConsoleSender(), "zap reload");
        // Blacklisting only another world lets pickup work again.
        assertTrue(breakBlock(3, stack(DIAMOND, 1)).isEmpty());
    }

    @Test
    void antiCheatLimitsRateDistanceAndDuplicateEvents() throws Exception {
        start("anti-cheat:\n  max-pickups-per-second: 2\n");
        assertTrue(breakBlock(1, stack(DIAMOND, 1)).isEmpty());
        // With a limit of 2 per second, the diamond is the second pickup and the dirt, the third,
        // is refused.
        assertEquals(1, breakBlock(2, stack(DIAMOND, 1), stack(DIRT, 1)).size());
        assertEquals(1, breakBlock(3, stack(DIAMOND, 1)).size());
        // The third pickup in the window is logged as 3/2.
        assertTrue(log.contains("WARNING [AntiCheat] Rate limit exceeded for Steve (3/2 pickups/sec)"));
        server.tick(20);
        // 20 ticks start a new one-second window, so the next break at position 3 is allowed
        // again.
        assertTrue(breakBlock(3, stack(DIAMOND, 1)).isEmpty());

        // Breaking the same position again right away is treated as a duplicate event, so the
        // diamond is left.
        assertEquals(1, breakBlock(3, stack(DIAMOND, 1)).size());
        // x=20 is too far from the player, so the drop is left and a distance violation is logged.
        assertEquals(1, breakBlock(20, stack(DIAMOND, 1)).size());
        assertTrue(log.stream().anyMatch(line -> line.startsWith("WARNING [AntiCheat] Distance violation for Steve")));
        // Breaks 1, 2 and the first break at 3 each delivered one diamond.
        assertEquals(3, count(player, DIAMOND));
    }

    @Test
    void fullInventoryDropsOrDeletesAndNotifiesOncePerCooldown() throws Exception {
        start("");
        for (int i = 0; i < 35; i++) player.getInventory().setItem(i, stack(DIRT, 64));
        player.getInventory().setItem(35, stack(DIAMOND, 63));
        // The one free spot in slot 35 takes this diamond, filling the inventory.
        assertTrue(breakBlock(1, stack(DIAMOND, 1)).isEmpty());
        assertEquals(1, breakBlock(2, stack(DIAMOND, 1)).size());
        assertEquals(1, breakBlock(4, stack(DIAMOND, 1)).size());
        // Two full-inventory drops produce one chat line, title, action bar and sound, because of
        // the notice cooldown.
        assertEquals(List.of("[zAutoPickup] Your inventory is full!"), chat(player));
        assertEquals(1, player.titles.size());
        assertEquals(1, player.actionBars.size());
        assertEquals(List.of(Sound.BLOCK_NOTE_BLOCK_BASS), player.sounds);

        writeConfig("drop-when-inventory-full: false\n");
        server.dispatchCommand(server.getConsoleSender(), "zap reload");
        // With dropping turned off, the overflow is deleted: nothing is left on the ground and the
        // count stays 64.
        assertTrue(breakBlock(3, stack(DIAMOND, 1)).isEmpty());
        assertEquals(64, count(player, DIAMOND));
    }

    @Test
    void emptyFilterWarnsOnceAndSmeltFollowsMappingsAndToggle() throws Exception {
        start("auto-smelt:\n  mappings:\n    RAW_IRON: IRON_INGOT\n    RAW_GOLD: NOT_A_MATERIAL\n");
        // A mapping to a nonexistent material is logged and skipped, so raw gold is kept as it is.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("WARNING Invalid smelt mapping: RAW_GOLD")));
        assertTrue(breakBlock(1, stack(RAW_IRON, 2), stack(RAW_GOLD, 1)).isEmpty());
        assertEquals(2, count(player, IRON_INGOT));
        assertEquals(1, count(player, RAW_GOLD));

        run("zap smelt");
        assertEquals("[zAutoPickup] Auto-smelt disabled.", lastChat());
        breakBlock(2, stack(RAW_IRON, 1));
        // With smelting toggled off, raw iron stays raw.
        assertEquals(1, count(player, RAW_IRON));

        data().setFilterEnabled(true);
        player.messages.clear();
        assertEquals(1, breakBlock(3, stack(DIAMOND, 1)).size());
        assertEquals(1, breakBlock(4, stack(DIAMOND, 1)).size());
        // An enabled but empty filter blocks every pickup. The warning is sent once across the two
        // breaks.
        assertEquals(List.of("[zAutoPickup] Your filter is on but empty, so nothing is picked up."), chat(player));
    }
}

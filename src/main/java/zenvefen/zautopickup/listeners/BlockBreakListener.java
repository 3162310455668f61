/*
 * Moves a block's dropped items into the breaking player's inventory. onBlockDrop gates on
 * permission, enabled world, the player's toggle and two anti-cheat checks, then walks the event's
 * item list, skipping blacklisted and filtered items, optionally smelting, and inserting what
 * fits. Items removed from that list never spawn, while skipped ones drop normally. Mining stats
 * are updated per event, and full-inventory notices pass through a per-player cooldown.
 */
package zenvefen.zautopickup.listeners;

import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.inventory.ItemStack;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.config.ConfigManager;
import zenvefen.zautopickup.config.LangManager;
import zenvefen.zautopickup.data.PlayerData;
import zenvefen.zautopickup.util.InventoryUtil;

public final class BlockBreakListener implements Listener {

    private final ZAutoPickupPlugin plugin;
    /**
     * Last full-inventory notice time per player UUID, used only by sendInventoryFullNotification.
     */
    private final Map<UUID, Long> notificationCooldowns = new ConcurrentHashMap<>();

    public BlockBreakListener(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockDrop(BlockDropItemEvent event) {
        Player player = event.getPlayer();

        if (!player.hasPermission("zautopickup.autopickup")) return;
        if (!plugin.getConfigManager().isWorldEnabled(player.getWorld().getName())) return;

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        if (!data.isAutopickupEnabled()) return;

        Location blockLoc = event.getBlock().getLocation();
        // Compares the player's position with the block's and ends the whole event when the check
        // fails.
        if (!plugin.getAntiCheatManager().checkDistance(
                player.getLocation().getX(), player.getLocation().getY(), player.getLocation().getZ(),
                blockLoc.getX(), blockLoc.getY(), blockLoc.getZ(), player.getName())) return;

        long worldFullTime = event.getBlock().getWorld().getFullTime();
        // Combines world, block coordinates and world full time, so two drop events for the same
        // block in the same tick give checkDuplicate the same value.
        int eventHash = Objects.hash(
                blockLoc.getWorld().getName(),
                blockLoc.getBlockX(), blockLoc.getBlockY(), blockLoc.getBlockZ(),
                worldFullTime
        );
        if (!plugin.getAntiCheatManager().checkDuplicate(eventHash)) return;

        List<Item> items = event.getItems();
        Iterator<Item> iterator = items.iterator();
        boolean inventoryFullNotified = false;
        boolean blockCounted = false; // Count block only once per event, even with multiple item drops

        while (iterator.hasNext()) {
            Item itemEntity = iterator.next();
            ItemStack stack = itemEntity.getItemStack();

            // Global blacklist — item never enters inventory, does NOT count as mined
            if (plugin.getConfigManager().isGloballyBlacklisted(stack.getType())) continue;

            // Filter check — item does NOT enter inventory, does NOT count as mined
            if (!data.passesFilter(stack.getType())) {
                sendFilterWarning(player, data);
                continue; // item stays on ground
            }

            // Anti-cheat throughput check; skip the item if the limit is exceeded
            if (!plugin.getAntiCheatManager().checkAndRecord(player.getUniqueId(), player.getName())) continue;

            ItemStack finalStack = stack;
            if (data.isAutoSmeltEnabled() && plugin.getAutoSmeltManager().isEnabled()
                    && plugin.getAutoSmeltManager().canSmelt(stack.getType())) {
                finalStack = plugin.getAutoSmeltManager().smelt(stack);
            }

            // With dropping disabled the item is removed from the list and lost; otherwise it
            // stays and drops. The notice is attempted at most once per event.
            if (!InventoryUtil.hasSpace(player, finalStack)) {
                if (!plugin.getConfigManager().isDropWhenInventoryFull()) {
                    iterator.remove();
                }
                if (!inventoryFullNotified) {
                    sendInventoryFullNotification(player);
                    inventoryFullNotified = true;
                }
                continue;
            }

            // pickedAmount is what was inserted, e.g. 64 items with an overflow of 10 gives 54;
            // only the first overflow stack is read, and it is written back onto the entity so
            // just the remainder falls.
            List<ItemStack> overflow = InventoryUtil.addItems(player, finalStack);
            int pickedAmount = finalStack.getAmount() - (overflow.isEmpty() ? 0 : overflow.get(0).getAmount());

            if (overflow.isEmpty()) {
                iterator.remove();
            } else {
                itemEntity.setItemStack(overflow.get(0));
            }

            // Count block only once per event (first successfully picked item).
            // Multi-drop blocks (e.g. nuggets, double sugarcane) count as 1 block, N items.
            if (!blockCounted && pickedAmount > 0) {
                data.incrementBlocksMined();
                blockCounted = true;
            }

            if (pickedAmount > 0) {
                data.incrementItemsPicked(pickedAmount);
                data.incrementTotalDrops(pickedAmount);
            }
        }
    }

    /**
     * The flag lives on PlayerData and is shared with mob drops, so once sent the warning is not
     * repeated for either source.
     */
    private void sendFilterWarning(Player player, PlayerData data) {
        // Warn only once, while the filter is enabled but empty
        if (data.isFilterEnabled() && data.getFilteredMaterials().isEmpty() && !data.isFilterWarningSent()) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.filter-empty-warning"));
            data.setFilterWarningSent(true);
        }
    }

    private void sendInventoryFullNotification(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        int cooldownSeconds = plugin.getConfigManager().getNotificationCooldown();

        Long lastNotif = notificationCooldowns.get(uuid);
        // The cooldown is in seconds and the 1000L multiplier keeps the product a long; 3 seconds
        // means notices at least 3000 ms apart.
        if (lastNotif != null && now - lastNotif < cooldownSeconds * 1000L) return;
        notificationCooldowns.put(uuid, now);

        LangManager lang = plugin.getLangManager();
        ConfigManager config = plugin.getConfigManager();

        // Chat, title, action bar and sound are enabled separately, so any combination can fire
        // for one notice.
        if (config.isInvFullChatEnabled()) {
            player.sendMessage(lang.getMessage("messages.inventory-full-chat"));
        }

        if (config.isInvFullTitleEnabled()) {
            Component titleComp = lang.getMessage("messages.inventory-full-title");
            Component subtitle  = lang.getMessage("messages.inventory-full-subtitle");

            // config values are in ticks (1 tick = 50ms), convert to ms
            Title.Times times = Title.Times.times(
                    Duration.ofMillis(config.getTitleFadeIn() * 50L),
                    Duration.ofMillis(config.getTitleStay() * 50L),
                    Duration.ofMillis(config.getTitleFadeOut() * 50L)
            );

            player.showTitle(Title.title(titleComp, subtitle, times));
        }

        if (config.isInvFullActionbarEnabled()) {
            player.sendActionBar(lang.getMessage("messages.inventory-full-actionbar"));
        }

        if (config.isInvFullSoundEnabled()) {
            try {
                // Looks the sound up by its configured name; an unknown name logs a warning
                // instead of throwing, and the notices already sent stand.
                Sound sound = Sound.valueOf(config.getInvFullSound());
                player.playSound(player.getLocation(), sound,
                        config.getInvFullSoundVolume(), config.getInvFullSoundPitch());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid sound in config: " + config.getInvFullSound());
            }
        }
    }
}

package zenvefen.zautopickup.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

import zenvefen.zautopickup.ZAutoPickupPlugin;

/**
 * Loads and holds all values from config.yml.
 * Provides typed accessors so the rest of the plugin never touches FileConfiguration directly.
 */
public final class ConfigManager {

    private final ZAutoPickupPlugin plugin;

    // ── Language ──────────────────────────────────────────────────────────────
    private String language;

    // ── World control ─────────────────────────────────────────────────────────
    private String worldMode;           // whitelist | blacklist
    private List<String> worlds;

    // ── Core features ─────────────────────────────────────────────────────────
    private boolean playerFilterEnabled;
    private boolean dropWhenInventoryFull;
    private boolean autopickupEntityDrops;
    private boolean autopickupPlayerDeaths;
    private boolean returnFilterItems;

    // ── Global blacklist (materials never picked up) ───────────────────────────
    private Set<Material> globalBlacklist;

    // ── Notifications ─────────────────────────────────────────────────────────
    private boolean invFullChatEnabled;
    private boolean invFullTitleEnabled;
    private int titleFadeIn, titleStay, titleFadeOut;
    private boolean invFullActionbarEnabled;
    private boolean invFullSoundEnabled;
    private String invFullSound;
    private float invFullSoundVolume, invFullSoundPitch;
    private int notificationCooldown;

    // ── Auto-smelt ─────────────────────────────────────────────────────────────
    private boolean autoSmeltEnabled;
    private Map<Material, Material> smeltMappings;

    // ── Auto-sell ──────────────────────────────────────────────────────────────
    private boolean autoSellEnabled;
    private String autoSellCommand;
    private String autoSellTriggerAction;   // stored upper-cased, e.g. RIGHT_CLICK
    private boolean autoSellRequireSneak;
    private Set<Material> autoSellItems;

    // ── Auto-vacuum ────────────────────────────────────────────────────────────
    private boolean vacuumEnabled;
    private int vacuumRadius;
    private int vacuumIntervalTicks;
    private int vacuumMaxItemsPerCycle;

    // ── Anti-cheat ─────────────────────────────────────────────────────────────
    private boolean antiCheatEnabled;
    private int maxPickupsPerSecond;
    private double maxPickupDistance;
    private boolean logSuspicious;

    // ── Performance ────────────────────────────────────────────────────────────
    private int autoSaveInterval;

    // ── Update checker ─────────────────────────────────────────────────────────
    private String updateCheckerUrl;

    public ConfigManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
        // Loads at once so every getter returns parsed values from construction onward.
        load();
    }

    /** (Re)loads every value from config.yml into typed fields. */
    private void load() {
        FileConfiguration config = plugin.getConfig();

        // A file name resolved later inside the lang folder of the data folder.
        language = config.getString("language", "lang_en.yml");

        worldMode = config.getString("world-control.mode", "blacklist");
        // Yields an empty list when the key is absent, so isWorldEnabled never sees null.
        worlds = config.getStringList("world-control.worlds");

        playerFilterEnabled = config.getBoolean("player-filter-enabled", true);
        dropWhenInventoryFull = config.getBoolean("drop-when-inventory-full", true);
        autopickupEntityDrops = config.getBoolean("autopickup-entity-drops", true);
        autopickupPlayerDeaths = config.getBoolean("autopickup-player-deaths", false);
        returnFilterItems = config.getBoolean("return-filter-items", true);

        // Global blacklist
        globalBlacklist = new HashSet<>();
        for (String name : config.getStringList("global-blacklist")) {
            try {
                // Upper-cased so "diamond" matches DIAMOND. Duplicate names collapse into one set
                // entry.
                Material mat = Material.valueOf(name.toUpperCase());
                globalBlacklist.add(mat);
            } catch (IllegalArgumentException e) {
                // A bad name is logged and skipped so one typo does not stop the rest of the
                // config from loading.
                plugin.getLogger().warning("Invalid material in global-blacklist: " + name);
            }
        }

        invFullChatEnabled = config.getBoolean("inventory-full-notification.chat-enabled", true);
        invFullTitleEnabled = config.getBoolean("inventory-full-notification.title-enabled", true);
        // Title timings are ticks: the defaults 10, 40 and 10 give a title lasting 60 ticks in
        // total.
        titleFadeIn = config.getInt("inventory-full-notification.title-fade-in", 10);
        titleStay = config.getInt("inventory-full-notification.title-stay", 40);
        titleFadeOut = config.getInt("inventory-full-notification.title-fade-out", 10);
        invFullActionbarEnabled = config.getBoolean("inventory-full-notification.actionbar-enabled", true);
        invFullSoundEnabled = config.getBoolean("inventory-full-notification.sound-enabled", true);
        invFullSound = config.getString("inventory-full-notification.sound", "BLOCK_NOTE_BLOCK_BASS");
        // The file holds doubles; they are narrowed to float here, e.g. 0.5 stays 0.5f.
        invFullSoundVolume = (float) config.getDouble("inventory-full-notification.sound-volume", 1.0);
        invFullSoundPitch = (float) config.getDouble("inventory-full-notification.sound-pitch", 0.5);
        notificationCooldown = config.getInt("inventory-full-notification.notification-cooldown", 5);

        autoSmeltEnabled = config.getBoolean("auto-smelt.enabled", true);
        smeltMappings = new HashMap<>();
        // Null when the section is absent, in which case the mapping stays empty.
        ConfigurationSection smeltSection = config.getConfigurationSection("auto-smelt.mappings");
        if (smeltSection != null) {
            // Only direct child keys are read; each key is a source material.
            for (String key : smeltSection.getKeys(false)) {
                try {
                    Material from = Material.valueOf(key.toUpperCase());
                    // A target that is missing or not a Material name throws, and the whole pair
                    // is skipped with a warning. Keys that upper-case to the same material
                    // overwrite each other, last one wins.
                    Material to = Material.valueOf(smeltSection.getString(key, "").toUpperCase());
                    smeltMappings.put(from, to);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid smelt mapping: " + key
                            + " → " + smeltSection.getString(key));
                }
            }
        }

        autoSellEnabled = config.getBoolean("auto-sell.enabled", true);
        autoSellCommand = config.getString("auto-sell.command", "sellall inventory");
        // Stored upper-cased, so "right_click" in the file becomes RIGHT_CLICK.
        autoSellTriggerAction = config.getString("auto-sell.trigger.action", "RIGHT_CLICK").toUpperCase();
        autoSellRequireSneak = config.getBoolean("auto-sell.trigger.require-sneak", true);
        autoSellItems = new HashSet<>();
        // Same parsing rule as the global blacklist: unknown names are warned about and dropped.
        for (String name : config.getStringList("auto-sell.items")) {
            try {
                Material mat = Material.valueOf(name.toUpperCase());
                autoSellItems.add(mat);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid material in auto-sell items: " + name);
            }
        }

        vacuumEnabled = config.getBoolean("vacuum.enabled", true);
        vacuumRadius = config.getInt("vacuum.radius", 5);
        vacuumIntervalTicks = config.getInt("vacuum.interval-ticks", 10);
        vacuumMaxItemsPerCycle = config.getInt("vacuum.max-items-per-cycle", 16);

        antiCheatEnabled = config.getBoolean("anti-cheat.enabled", true);
        maxPickupsPerSecond = config.getInt("anti-cheat.max-pickups-per-second", 64);
        maxPickupDistance = config.getDouble("anti-cheat.max-pickup-distance", 10.0);
        logSuspicious = config.getBoolean("anti-cheat.log-suspicious", true);

        // Clamped to at least 1, e.g. 0 or -3 in the file becomes 1.
        autoSaveInterval = Math.max(1, config.getInt("auto-save-interval", 5));

        updateCheckerUrl = config.getString("update-checker.url", "https://api.modrinth.com/v2/project/zautopickup/version");
    }

    /** Reloads config.yml from disk and re-reads all values. */
    public void reload() {
        // The file must be re-read first; calling load() alone would copy the cached values again.
        plugin.reloadConfig();
        load();
    }

    // ── World control ─────────────────────────────────────────────────────────

    /**
     * Checks whether autopickup is enabled for the given world name.
     */
    public boolean isWorldEnabled(String worldName) {
        // Matched without regard to case. With an empty list nothing is listed, so whitelist mode
        // disables every world and blacklist mode enables every world.
        boolean listed = worlds.stream().anyMatch(w -> w.equalsIgnoreCase(worldName));
        // Any mode other than "whitelist" (in any case), including a misspelt one, falls through
        // to blacklist behaviour.
        if (worldMode.equalsIgnoreCase("whitelist")) {
            return listed;
        } else {
            // blacklist (default)
            return !listed;
        }
    }

    // ── Getters ───────────────────────────────────────────────────────────────

    /**
     * Returns the active language file name (e.g. "lang_en.yml").
     */
    public String getLanguage() {
        return language;
    }

    /** Whether the player filter is enabled. */
    public boolean isPlayerFilterEnabled() {
        return playerFilterEnabled;
    }

    /** Whether to drop items naturally when inventory is full. */
    public boolean isDropWhenInventoryFull() {
        return dropWhenInventoryFull;
    }

    /** Whether entity drops are autopicked up (master switch). */
    public boolean isAutopickupEntityDrops() {
        return autopickupEntityDrops;
    }

    /** Whether player death drops are autopicked up. */
    public boolean isAutopickupPlayerDeaths() {
        return autopickupPlayerDeaths;
    }

    public boolean isReturnFilterItems() {
        return returnFilterItems;
    }

    /** Unmodifiable set of globally blacklisted materials. */
    public Set<Material> getGlobalBlacklist() {
        // This is a read-only view, not a copy. Since load() builds a new set, a view taken before
        // reload() keeps showing the old entries.
        return Collections.unmodifiableSet(globalBlacklist);
    }

    /** Returns true if the given material is in the global blacklist. */
    public boolean isGloballyBlacklisted(Material mat) {
        return globalBlacklist.contains(mat);
    }

    /** Notification: chat message enabled. */
    public boolean isInvFullChatEnabled() {
        return invFullChatEnabled;
    }

    /** Notification: title enabled. */
    public boolean isInvFullTitleEnabled() {
        return invFullTitleEnabled;
    }

    /** Notification: title fade-in ticks. */
    public int getTitleFadeIn() {
        return titleFadeIn;
    }

    /** Notification: title stay ticks. */
    public int getTitleStay() {
        return titleStay;
    }

    /** Notification: title fade-out ticks. */
    public int getTitleFadeOut() {
        return titleFadeOut;
    }

    /** Notification: action bar enabled. */
    public boolean isInvFullActionbarEnabled() {
        return invFullActionbarEnabled;
    }

    /** Notification: sound enabled. */
    public boolean isInvFullSoundEnabled() {
        return invFullSoundEnabled;
    }

    /** Notification: sound name. */
    public String getInvFullSound() {
        return invFullSound;
    }

    /** Notification: sound volume. */
    public float getInvFullSoundVolume() {
        return invFullSoundVolume;
    }

    /** Notification: sound pitch. */
    public float getInvFullSoundPitch() {
        return invFullSoundPitch;
    }

    /** Cooldown between repeated full-inventory notifications. */
    public int getNotificationCooldown() {
        return notificationCooldown;
    }

    /** Whether auto-smelt is enabled. */
    public boolean isAutoSmeltEnabled() {
        return autoSmeltEnabled;
    }

    /** Unmodifiable map of "from" → "to" smelt mappings. */
    public Map<Material, Material> getSmeltMappings() {
        // This is a read-only view of the current map. A view taken before reload() still reflects
        // the map that was replaced.
        return Collections.unmodifiableMap(smeltMappings);
    }

    /** Whether auto-sell is enabled. */
    public boolean isAutoSellEnabled() {
        return autoSellEnabled;
    }

    /** The sell command to run on trigger. */
    public String getAutoSellCommand() {
        return autoSellCommand;
    }

    /** The interaction action that triggers auto-sell (e.g. RIGHT_CLICK). */
    public String getAutoSellTriggerAction() {
        return autoSellTriggerAction;
    }

    /** Whether the player must be sneaking to trigger auto-sell. */
    public boolean isAutoSellRequireSneak() {
        return autoSellRequireSneak;
    }

    /** Unmodifiable set of configured auto-sell materials. */
    public Set<Material> getAutoSellItems() {
        // As with the blacklist, this view is bound to the set built by the load() that was
        // current when it was obtained.
        return Collections.unmodifiableSet(autoSellItems);
    }

    /** Returns true if the given material is in the auto-sell items list. */
    public boolean isAutoSellItem(Material mat) {
        return autoSellItems.contains(mat);
    }

    /** Whether auto-vacuum is enabled. */
    public boolean isVacuumEnabled() {
        return vacuumEnabled;
    }

    /** Auto-vacuum search radius. */
    public int getVacuumRadius() {
        return vacuumRadius;
    }

    /** Ticks between each auto-vacuum cycle. */
    public int getVacuumIntervalTicks() {
        return vacuumIntervalTicks;
    }

    /** Maximum items auto-vacuumed per cycle. */
    public int getVacuumMaxItemsPerCycle() {
        return vacuumMaxItemsPerCycle;
    }

    /** Whether anti-cheat is enabled. */
    public boolean isAntiCheatEnabled() {
        return antiCheatEnabled;
    }

    /** Anti-cheat rate limit: max pickups per second. */
    public int getMaxPickupsPerSecond() {
        return maxPickupsPerSecond;
    }

    /** Anti-cheat: max pickup distance. */
    public double getMaxPickupDistance() {
        return maxPickupDistance;
    }

    /** Whether suspicious anti-cheat triggers should be logged. */
    public boolean isLogSuspicious() {
        return logSuspicious;
    }

    /** Auto-save interval (at least 1). */
    public int getAutoSaveInterval() {
        return autoSaveInterval;
    }

    /** URL of the update server's version list. */
    public String getUpdateCheckerUrl() {
        return updateCheckerUrl;
    }
}

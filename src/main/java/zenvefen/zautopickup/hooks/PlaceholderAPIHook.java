/*
 * Exposes a player's PlayerData statistics and toggles as PlaceholderAPI placeholders under the
 * zautopickup identifier. onRequest uses cached data, creates data for online players who have
 * none, and falls back to getDefaultValue for offline players without cached data.
 */
package zenvefen.zautopickup.hooks;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;

public final class PlaceholderAPIHook extends PlaceholderExpansion {

    private final ZAutoPickupPlugin plugin;

    public PlaceholderAPIHook(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "zautopickup";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public @Nullable String onRequest(OfflinePlayer offlinePlayer, @NotNull String params) {
        if (offlinePlayer == null) return null;

        // getOrCreate is called only for online players, so lookups for offline players never go
        // through it.
        PlayerData data = plugin.getPlayerDataManager().getCached(offlinePlayer.getUniqueId());
        if (data == null) {
            // Try to create data if online
            if (offlinePlayer.isOnline()) {
                data = plugin.getPlayerDataManager().getOrCreate(offlinePlayer.getUniqueId());
            } else {
                return getDefaultValue(params);
            }
        }

        // Parameters are lowercased, so zautopickup_Blocks_Mined resolves like
        // zautopickup_blocks_mined; unknown names return null, which PlaceholderAPI leaves
        // unreplaced.
        return switch (params.toLowerCase()) {
            case "blocks_mined" -> String.valueOf(data.getBlocksMined());
            case "items_picked" -> String.valueOf(data.getItemsPicked());
            case "mobs_killed" -> String.valueOf(data.getMobsKilled());
            case "xp_collected" -> String.valueOf(data.getXpCollected());
            case "total_drops" -> String.valueOf(data.getTotalDrops());
            // Always two decimals, for example 12.5 becomes "12.50".
            case "money_earned" -> String.format("%.2f", data.getMoneyEarned());
            case "autopickup_enabled" -> data.isAutopickupEnabled() ? "true" : "false";
            case "vacuum_enabled" -> data.isVacuumEnabled() ? "true" : "false";
            case "filter_enabled" -> data.isFilterEnabled() ? "true" : "false";
            case "autosmelt_enabled" -> data.isAutoSmeltEnabled() ? "true" : "false";
            case "autosell_enabled" -> data.isAutoSellEnabled() ? "true" : "false";
            default -> null;
        };
    }

    /**
     * Fixed answers for offline players with no cached data, covering the same keys as onRequest;
     * autopickup and autosmelt default to "true", the other toggles to "false".
     */
    private String getDefaultValue(String params) {
        return switch (params.toLowerCase()) {
            case "blocks_mined", "items_picked", "mobs_killed", "xp_collected", "total_drops" -> "0";
            case "money_earned" -> "0.00";
            case "autopickup_enabled" -> "true";
            case "vacuum_enabled", "filter_enabled", "autosell_enabled" -> "false";
            case "autosmelt_enabled" -> "true";
            default -> null;
        };
    }
}

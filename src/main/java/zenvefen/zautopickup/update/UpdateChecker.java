/*
 * Looks for a newer release without blocking the server. It fetches a JSON array from the
 * configured URL on the async scheduler and treats its first element as the latest release. It
 * reads version_number and changelog from that element and compares the version with the plugin's
 * own, part by part. The results go into volatile fields that other threads read through the
 * getters. Any failure is logged as a warning and leaves checkCompleted false and latestVersion
 * null.
 */
package zenvefen.zautopickup.update;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bukkit.entity.Player;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.util.FoliaUtil;

/**
 * Checks the update server (Modrinth's version list) for a newer version of the plugin.
 */
public final class UpdateChecker {

    private final ZAutoPickupPlugin plugin;

    /**
     * These fields are volatile because check() writes them on an async thread while others read
     * them. Since checkCompleted is written last, a reader that sees it true also sees the three
     * values written before it.
     */
    private volatile boolean checkCompleted;
    private volatile boolean updateAvailable;
    private volatile String latestVersion;
    private volatile String updateDescription;

    public UpdateChecker(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    /** Starts the update check off the main thread. */
    public void initialize() {
        FoliaUtil.runAsync(plugin, this::check);
    }

    private void check() {
        String current = plugin.getDescription().getVersion();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(plugin.getConfigManager().getUpdateCheckerUrl()).openConnection();
            // Each 5000 ms timeout bounds how long the async task can hang on a slow server.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("User-Agent", "zAutoPickup/" + current);
            JsonObject latest;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Takes element 0 as the newest entry. An empty array or a body that is not an
                // array throws, and the catch below handles it.
                latest = JsonParser.parseReader(reader).getAsJsonArray().get(0).getAsJsonObject();
            }
            JsonElement changelog = latest.get("changelog");
            latestVersion = latest.get("version_number").getAsString();
            // A missing or JSON-null changelog becomes an empty description, so the notice
            // template always gets a string.
            updateDescription = changelog == null || changelog.isJsonNull() ? "" : changelog.getAsString();
            updateAvailable = isNewer(latestVersion, current);
            checkCompleted = true;
            if (updateAvailable) {
                plugin.getLogger().info("A new version is available: " + latestVersion + " (current: " + current + ")");
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not check for updates: " + e);
        }
    }

    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    private static boolean isNewer(String latest, String current) {
        String[] a = latest.split("\\.");
        String[] b = current.split("\\.");
        // The shorter version is padded with zeros. For example, "1.10" vs "1.9" compares 1=1,
        // then 10>9, so the result is true. "1.2" vs "1.2.0" ends with 0=0 and returns false
        // because the versions are equal.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? versionPart(a[i]) : 0;
            int y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    private static int versionPart(String part) {
        // Drops everything from the first non-digit on, so "3-beta" gives 3. A part with no
        // leading digit, such as "rc1", becomes the empty string and counts as 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // ── Getters ────────────────────────────────────────────────────

    public boolean isCheckCompleted() {
        return checkCompleted;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getUpdateDescription() {
        return updateDescription;
    }

    /** Sends the update notice lines to an admin. */
    public static void sendStylishUpdateMessage(Player player, String current, String latest, String description) {
        // The arguments are placeholder/value pairs substituted into each line of the localized
        // list, and each resulting line is sent as its own chat message.
        ZAutoPickupPlugin.getInstance().getLangManager().getMessageList("update.notification",
                "{current}", current, "{latest}", latest, "{description}", description)
                .forEach(player::sendMessage);
    }
}

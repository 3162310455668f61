/*
 * Throttles pickups per player and offers distance and duplicate-event checks, and every check
 * passes untouched while the anti-cheat setting is off. One repeating task wipes the pickup
 * counters, so the limit applies per reset window, and a second prunes event timestamps older than
 * five seconds. Both tasks start only when the setting is enabled and are rebuilt by reload.
 */
package zenvefen.zautopickup.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.util.FoliaUtil;

public final class AntiCheatManager {

    private final ZAutoPickupPlugin plugin;
    /**
     * Per-player counters, raised in checkAndRecord and emptied all at once by the async reset
     * task, which is why the map is concurrent and the counts atomic.
     */
    private final Map<UUID, AtomicInteger> pickupCounts = new ConcurrentHashMap<>();
    /**
     * Maps an event hash to the last time, in milliseconds, at which it was accepted.
     */
    private final Map<Integer, Long> recentEvents = new ConcurrentHashMap<>();
    private FoliaUtil.TaskHandle resetTask;
    private FoliaUtil.TaskHandle cleanupTask;

    public AntiCheatManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
        if (isEnabled()) {
            startResetTask();
            startCleanupTask();
        }
    }

    public boolean isEnabled() {
        return plugin.getConfigManager().isAntiCheatEnabled();
    }

    public boolean checkAndRecord(UUID uuid, String playerName) {
        if (!isEnabled()) return true;

        AtomicInteger count = pickupCounts.computeIfAbsent(uuid, k -> new AtomicInteger(0));
        int current = count.incrementAndGet();
        int max = plugin.getConfigManager().getMaxPickupsPerSecond();

        if (current > max) {
            // With max 20, the 21st pickup in a window logs one warning and every later one is
            // refused silently until the counters are cleared.
            if (plugin.getConfigManager().isLogSuspicious() && current == max + 1) {
                plugin.getLogger().warning("[AntiCheat] Rate limit exceeded for " + playerName
                        + " (" + current + "/" + max + " pickups/sec)");
            }
            return false;
        }
        return true;
    }

    public boolean checkDistance(double playerX, double playerY, double playerZ,
                                 double sourceX, double sourceY, double sourceZ,
                                 String playerName) {
        if (!isEnabled()) return true;

        double maxDist = plugin.getConfigManager().getMaxPickupDistance();
        // Squared distances are compared, so the square root is taken only for the log message.
        // With max 5, offsets of (3, 4, 1) give 26 > 25 and are refused.
        double distSq = Math.pow(playerX - sourceX, 2)
                + Math.pow(playerY - sourceY, 2)
                + Math.pow(playerZ - sourceZ, 2);

        if (distSq > maxDist * maxDist) {
            if (plugin.getConfigManager().isLogSuspicious()) {
                plugin.getLogger().warning("[AntiCheat] Distance violation for " + playerName
                        + " (distance: " + String.format("%.1f", Math.sqrt(distSq)) + ", max: " + maxDist + ")");
            }
            return false;
        }
        return true;
    }

    public boolean checkDuplicate(int eventHash) {
        if (!isEnabled()) return true;

        long now = System.currentTimeMillis();
        // putIfAbsent returns the old timestamp. Example: a hash seen at 0 ms and again at 300 ms
        // is refused, and the stored time stays 0, so a repeat at 600 ms passes and stores 600.
        Long previous = recentEvents.putIfAbsent(eventHash, now);
        if (previous != null && now - previous < 500) {
            return false;
        }
        if (previous != null) {
            recentEvents.put(eventHash, now);
        }
        return true;
    }

    private void startResetTask() {
        resetTask = FoliaUtil.runAsyncRepeating(plugin, () -> pickupCounts.clear(), 1L, 1L);
    }

    private void startCleanupTask() {
        cleanupTask = FoliaUtil.runAsyncRepeating(plugin, () -> {
            long cutoff = System.currentTimeMillis() - 5000;
            recentEvents.entrySet().removeIf(entry -> entry.getValue() < cutoff);
        }, 30L, 30L);
    }

    /**
     * Cancels both tasks and clears all state; reload calls this first so that fresh tasks start
     * under the current config.
     */
    public void shutdown() {
        if (resetTask != null) {
            resetTask.cancel();
            resetTask = null;
        }
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        pickupCounts.clear();
        recentEvents.clear();
    }

    public void reload() {
        shutdown();
        if (isEnabled()) {
            startResetTask();
            startCleanupTask();
        }
    }
}

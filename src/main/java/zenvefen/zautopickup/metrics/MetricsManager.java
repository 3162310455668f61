package zenvefen.zautopickup.metrics;

import org.bstats.bukkit.Metrics;

import zenvefen.zautopickup.ZAutoPickupPlugin;

/**
 * Starts bStats metrics for the plugin.
 */
public final class MetricsManager {

    /** zAutoPickup's service id on bStats. */
    private static final int BSTATS_SERVICE_ID = 24391;

    private final ZAutoPickupPlugin plugin;

    public MetricsManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    /** Starts bStats. */
    public void initialize() {
        new Metrics(plugin, BSTATS_SERVICE_ID);
    }
}

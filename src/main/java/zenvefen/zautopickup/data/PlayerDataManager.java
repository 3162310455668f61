/*
 * Caches one PlayerData per player UUID and persists each as a YAML file named after the UUID in a
 * playerdata folder under the plugin's data folder. A player's file is read once, when the entry
 * is first created, and from then on every caller shares the cached object. Values are written
 * back only for entries marked dirty: by a repeating background task started in the constructor,
 * when a player is unloaded, and synchronously for every cached player through saveAll. The
 * asynchronous path copies each value on the calling thread before handing the write to another
 * thread, so the writer never touches the live object.
 */
package zenvefen.zautopickup.data;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.util.FoliaUtil;

/**
 * Manages per-player data with async auto-save via file.
 */
public final class PlayerDataManager {

    private final ZAutoPickupPlugin plugin;
    private final File dataFolder;
    /**
     * A concurrent map, because the auto-save task iterates it from another thread while players
     * are added and removed.
     */
    private final Map<UUID, PlayerData> cache = new ConcurrentHashMap<>();
    /**
     * Null once auto-save has been stopped.
     */
    private FoliaUtil.TaskHandle autoSaveTask;

    public PlayerDataManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
        this.dataFolder = new File(plugin.getDataFolder(), "playerdata");
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }
        // Reads the auto-save interval from the config manager, so that manager must already exist
        // when this one is constructed.
        startAutoSave();
    }

    public PlayerData getOrCreate(UUID uuid) {
        // computeIfAbsent runs the factory at most once per missing key, so two threads asking for
        // the same new player get the same object; the file read happens inside that call.
        return cache.computeIfAbsent(uuid, id -> {
            PlayerData data = new PlayerData(id);
            load(id, data);
            return data;
        });
    }

    /**
     * Returns null for players not yet loaded and never reads from disk.
     */
    public PlayerData getCached(UUID uuid) {
        return cache.get(uuid);
    }

    public void unload(UUID uuid) {
        // Removed before saving so a later auto-save pass cannot see the entry again; data with no
        // changes is dropped without writing.
        PlayerData data = cache.remove(uuid);
        if (data != null && data.isDirty()) {
            saveAsync(uuid, data);
        }
    }

    private void load(UUID uuid, PlayerData data) {
        File file = new File(dataFolder, uuid.toString() + ".yml");
        // No file means defaults stay in place and the fresh object is not dirty, so nothing is
        // written until something changes.
        if (!file.exists()) return;

        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // Each setter marks the data dirty; the flag is cleared again once all values are in.
            data.setAutopickupEnabled(yaml.getBoolean("toggles.autopickup", true));
            data.setFilterEnabled(yaml.getBoolean("toggles.filter", false));
            data.setVacuumEnabled(yaml.getBoolean("toggles.vacuum", false));
            data.setAutoSmeltEnabled(yaml.getBoolean("toggles.auto-smelt", true));
            data.setAutoSellEnabled(yaml.getBoolean("toggles.auto-sell", false));
            data.setReturnFilterItems(yaml.getBoolean("toggles.return-filter-items", true));

            List<String> materials = yaml.getStringList("filter.materials");
            for (String name : materials) {
                try {
                    // Names are stored with Material.name(), so valueOf reads them back; names
                    // that no longer match a material throw and are dropped.
                    data.addFilteredMaterial(Material.valueOf(name));
                } catch (IllegalArgumentException ignored) {
                    // Unknown material names are skipped
                }
            }

            data.setBlocksMined(yaml.getLong("stats.blocks-mined", 0));
            data.setItemsPicked(yaml.getLong("stats.items-picked", 0));
            data.setMobsKilled(yaml.getLong("stats.mobs-killed", 0));
            data.setTotalDrops(yaml.getLong("stats.total-drops", 0));
            data.setXpCollected(yaml.getLong("stats.xp-collected", 0));
            data.setMoneyEarned(yaml.getDouble("stats.money-earned", 0.0));

            // Without this, every freshly loaded player would count as changed and be rewritten on
            // the next save pass.
            data.setDirty(false);
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to load player data for " + uuid, e);
        }
    }

    private void saveAsync(UUID uuid, PlayerData data) {
        // All values are read here on the calling thread so the queued task works only on these
        // copies.
        boolean autopickup = data.isAutopickupEnabled();
        boolean filter = data.isFilterEnabled();
        boolean vacuum = data.isVacuumEnabled();
        boolean autoSmelt = data.isAutoSmeltEnabled();
        boolean autoSell = data.isAutoSellEnabled();
        boolean returnFilterItems = data.isReturnFilterItems();
        List<String> materials;
        // Holding the set's lock while streaming keeps other threads from changing it
        // mid-iteration.
        synchronized (data.getFilteredMaterials()) {
            materials = new ArrayList<>(data.getFilteredMaterials().stream()
                    .map(Material::name)
                    .toList());
        }
        long blocksMined = data.getBlocksMined();
        long itemsPicked = data.getItemsPicked();
        long mobsKilled = data.getMobsKilled();
        long totalDrops = data.getTotalDrops();
        long xpCollected = data.getXpCollected();
        double moneyEarned = data.getMoneyEarned();

        // Cleared before the write is queued; any change made after this point sets it again, and
        // the next pass writes the player once more.
        data.setDirty(false);

        FoliaUtil.runAsync(plugin, () -> {
            try {
                File file = new File(dataFolder, uuid.toString() + ".yml");
                // Built from an empty configuration, so the saved file holds exactly the keys set
                // here and replaces whatever was in it.
                YamlConfiguration yaml = new YamlConfiguration();

                yaml.set("toggles.autopickup", autopickup);
                yaml.set("toggles.filter", filter);
                yaml.set("toggles.vacuum", vacuum);
                yaml.set("toggles.auto-smelt", autoSmelt);
                yaml.set("toggles.auto-sell", autoSell);
                yaml.set("toggles.return-filter-items", returnFilterItems);

                yaml.set("filter.materials", materials);

                yaml.set("stats.blocks-mined", blocksMined);
                yaml.set("stats.items-picked", itemsPicked);
                yaml.set("stats.mobs-killed", mobsKilled);
                yaml.set("stats.total-drops", totalDrops);
                yaml.set("stats.xp-collected", xpCollected);
                yaml.set("stats.money-earned", moneyEarned);

                yaml.save(file);
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "Failed to save player data for " + uuid, e);
            }
        });
    }

    private void startAutoSave() {
        int intervalMinutes = plugin.getConfigManager().getAutoSaveInterval();
        // Converts the configured minutes to seconds; an interval of 5 gives 300.
        long intervalSeconds = intervalMinutes * 60L;

        // The same value is the initial delay and the period, so the first pass comes one full
        // interval after start.
        autoSaveTask = FoliaUtil.runAsyncRepeating(plugin, () -> {
            int saved = 0;
            for (Map.Entry<UUID, PlayerData> entry : cache.entrySet()) {
                if (entry.getValue().isDirty()) {
                    // Only queues a further async write per dirty player; the log counts queued
                    // writes, not completed ones.
                    saveAsync(entry.getKey(), entry.getValue());
                    saved++;
                }
            }
            if (saved > 0) {
                plugin.getLogger().info("Auto-saved data for " + saved + " player(s).");
            }
        }, intervalSeconds, intervalSeconds);
    }

    public void stopAutoSave() {
        // Safe to call twice: the null check and reset make a second call do nothing.
        if (autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTask = null;
        }
    }

    public void saveAll() {
        int saved = 0;
        for (Map.Entry<UUID, PlayerData> entry : cache.entrySet()) {
            PlayerData data = entry.getValue();
            if (data.isDirty()) {
                // Writes on the calling thread, so every dirty player's file is written or its
                // error logged before this returns.
                saveSync(entry.getKey(), data);
                saved++;
            }
        }
        if (saved > 0) {
            plugin.getLogger().info("Saved data for " + saved + " player(s) on shutdown.");
        }
    }

    private void saveSync(UUID uuid, PlayerData data) {
        try {
            File file = new File(dataFolder, uuid.toString() + ".yml");
            YamlConfiguration yaml = new YamlConfiguration();

            yaml.set("toggles.autopickup", data.isAutopickupEnabled());
            yaml.set("toggles.filter", data.isFilterEnabled());
            yaml.set("toggles.vacuum", data.isVacuumEnabled());
            yaml.set("toggles.auto-smelt", data.isAutoSmeltEnabled());
            yaml.set("toggles.auto-sell", data.isAutoSellEnabled());
            yaml.set("toggles.return-filter-items", data.isReturnFilterItems());
            List<String> materials;
            // Same locking as the async path, needed because the set is iterated.
            synchronized (data.getFilteredMaterials()) {
                materials = new ArrayList<>(data.getFilteredMaterials().stream()
                        .map(Material::name)
                        .toList());
            }
            yaml.set("filter.materials", materials);

            yaml.set("stats.blocks-mined", data.getBlocksMined());
            yaml.set("stats.items-picked", data.getItemsPicked());
            yaml.set("stats.mobs-killed", data.getMobsKilled());
            yaml.set("stats.total-drops", data.getTotalDrops());
            yaml.set("stats.xp-collected", data.getXpCollected());
            yaml.set("stats.money-earned", data.getMoneyEarned());

            yaml.save(file);
            // Cleared only after the save succeeds; on an IOException the player stays dirty and a
            // later pass tries again.
            data.setDirty(false);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to save player data for " + uuid, e);
        }
    }

    public void reload() {
        // Stopping first cancels the old timer so two auto-save tasks never run side by side; the
        // restart reads the interval from config again.
        stopAutoSave();
        startAutoSave();
    }
}

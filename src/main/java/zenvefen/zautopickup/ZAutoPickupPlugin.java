/*
 * Bootstraps the Paper plugin: onEnable builds the config, language, player-data and feature
 * managers, then the GUI, then update checking before metrics, registers the listeners (this class
 * included), the command and an optional PlaceholderAPI hook, and loads data for players already
 * online. A static instance and getters let other classes reach these shared managers. On join, a
 * saved vacuum state is resumed and update notices are shown after short delays; on quit, the
 * vacuum stops and the data is unloaded. onDisable null-checks each manager so it can still run
 * after an enable that failed partway.
 */
package zenvefen.zautopickup;

import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import zenvefen.zautopickup.commands.ZAutoPickupCommand;
import zenvefen.zautopickup.config.ConfigManager;
import zenvefen.zautopickup.config.LangManager;
import zenvefen.zautopickup.data.PlayerData;
import zenvefen.zautopickup.data.PlayerDataManager;
import zenvefen.zautopickup.gui.FilterGUI;
import zenvefen.zautopickup.gui.GUIListener;
import zenvefen.zautopickup.hooks.PlaceholderAPIHook;
import zenvefen.zautopickup.listeners.AutoSellListener;
import zenvefen.zautopickup.listeners.BlockBreakListener;
import zenvefen.zautopickup.listeners.EntityDeathListener;
import zenvefen.zautopickup.listeners.ExperienceListener;
import zenvefen.zautopickup.listeners.ItemPickupListener;
import zenvefen.zautopickup.managers.AntiCheatManager;
import zenvefen.zautopickup.managers.AutoSellManager;
import zenvefen.zautopickup.managers.AutoSmeltManager;
import zenvefen.zautopickup.managers.VacuumManager;
import zenvefen.zautopickup.metrics.MetricsManager;
import zenvefen.zautopickup.update.UpdateChecker;
import zenvefen.zautopickup.util.ColorUtil;
import zenvefen.zautopickup.util.FoliaUtil;

/**
 * zAutoPickup - Main plugin class.
 */
public final class ZAutoPickupPlugin extends JavaPlugin implements Listener {

    // ── Singleton ──────────────────────────────────────────────────
    private static ZAutoPickupPlugin instance;

    // ── Managers ───────────────────────────────────────────────────
    private ConfigManager configManager;
    private LangManager langManager;
    private PlayerDataManager playerDataManager;

    // Feature managers
    private AutoSmeltManager autoSmeltManager;
    private AutoSellManager autoSellManager;
    private VacuumManager vacuumManager;
    private AntiCheatManager antiCheatManager;
    private FilterGUI filterGUI;

    // Update & Metrics
    private UpdateChecker updateSystem;
    private MetricsManager metricsManager;

    // ── Lifecycle ──────────────────────────────────────────────────

    @Override
    public void onEnable() {
        // Set before any manager is built, so getInstance returns this plugin while the
        // constructors below run; before onEnable it returns null.
        instance = this;

        // 1. Initialize managers
        saveDefaultConfig();

        // The default config is written just above, so on a first start these managers read a file
        // that already exists.
        configManager = new ConfigManager(this);
        langManager = new LangManager(this);
        playerDataManager = new PlayerDataManager(this);
        autoSmeltManager = new AutoSmeltManager(this);
        autoSellManager = new AutoSellManager(this);
        vacuumManager = new VacuumManager(this);
        antiCheatManager = new AntiCheatManager(this);

        // 2. Initialize GUI system
        filterGUI = new FilterGUI(this);

        // 3. Initialize Update system (before Metrics)
        updateSystem = new UpdateChecker(this);
        updateSystem.initialize();

        // 4. Initialize Metrics
        metricsManager = new MetricsManager(this);
        metricsManager.initialize();

        // 5. Register Event Listeners
        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new BlockBreakListener(this), this);
        pm.registerEvents(new EntityDeathListener(this), this);
        pm.registerEvents(new ItemPickupListener(this), this);
        pm.registerEvents(new ExperienceListener(this), this);
        pm.registerEvents(new GUIListener(this), this);
        pm.registerEvents(new AutoSellListener(this), this);
        pm.registerEvents(this, this); // Join/Quit handler

        // 6. Register Commands
        getLifecycleManager().registerEventHandler(LifecycleEvents.COMMANDS,
                event -> {
                    // The lambda does not run here; Paper calls it when it fires the COMMANDS
                    // lifecycle event, and it registers "zautopickup" with the alias "zap".
                    event.registrar().register("zautopickup", "Main zAutoPickup command", List.of("zap"), new ZAutoPickupCommand(this));
                });

        // 7. PlaceholderAPI hook (optional)
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderAPIHook(this).register();
            getLogger().info("PlaceholderAPI hooked successfully!");
        }

        // 8. Load data for online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players who were online before the plugin enabled never fire PlayerJoinEvent, so
            // their data is created or loaded here instead of in onPlayerJoin.
            playerDataManager.getOrCreate(player.getUniqueId());
        }

        // 9. Log startup
        ColorUtil.logInfo(this, langManager.getRawMessage("messages.plugin-enabled"));
    }

    @Override
    public void onDisable() {
        // 1. Stop vacuum tasks
        if (vacuumManager != null) {
            // Each step is null-guarded because onDisable can run after onEnable threw before
            // assigning some managers.
            vacuumManager.stopAll();
        }

        // 2. Cleanup anti-cheat
        if (antiCheatManager != null) {
            antiCheatManager.shutdown();
        }

        // 3. Save all player data
        if (playerDataManager != null) {
            // The periodic save is stopped before the final saveAll so a scheduled save does not
            // run alongside or after it.
            playerDataManager.stopAutoSave();
            playerDataManager.saveAll();
        }

        // 4. Log shutdown
        ColorUtil.logInfo(this,
                langManager != null
                ? langManager.getRawMessage("messages.plugin-disabled")
                : "zAutoPickup disabled.");
    }

    // ── Join/Quit ──────────────────────────────────────────────────

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // getOrCreate makes sure the data exists before the vacuum flag below is read.
        PlayerData data = playerDataManager.getOrCreate(player.getUniqueId());

        // Resume vacuum if it was active
        if (data.isVacuumEnabled() && configManager.isVacuumEnabled()) {
            // 20 ticks is one second at the normal tick rate. The task checks isOnline and the
            // player's flag again because the player may quit or toggle vacuum during the delay;
            // the config flag is checked only here, before scheduling.
            FoliaUtil.runGlobalDelayed(this, () -> {
                if (player.isOnline() && data.isVacuumEnabled()) {
                    vacuumManager.startVacuum(player);
                }
            }, 20L);
        }

        // Update notification for admins
        if ((player.hasPermission("zautopickup.admin") || player.hasPermission("zautopickup.update"))
                && updateSystem != null && updateSystem.isCheckCompleted()) {
            // The notice is only scheduled if the update check had finished by join time.
            // isUpdateAvailable is read when the delayed task runs, 40 ticks later.
            FoliaUtil.runGlobalDelayed(this, () -> {
                if (player.isOnline() && updateSystem.isUpdateAvailable()) {
                    UpdateChecker.sendStylishUpdateMessage(
                            player,
                            getDescription().getVersion(),
                            updateSystem.getLatestVersion(),
                            updateSystem.getUpdateDescription()
                    );
                }
            }, 40L);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // The vacuum task is stopped before the data is unloaded, so the player's task does not
        // keep running after they leave.
        Player player = event.getPlayer();

        // Stop vacuum task
        vacuumManager.stopVacuum(player.getUniqueId());

        // Unload player data from memory
        playerDataManager.unload(player.getUniqueId());
    }

    // ── Reload ─────────────────────────────────────────────────────

    /**
     * Reloads all configs and managers.
     */
    public void reload() {
        // reloadConfig refreshes Bukkit's cached configuration before the managers read it again.
        // The smelt, sell and vacuum managers and the GUI are not reloaded here. Any exception
        // reaches the caller; the command handler catches it.
        reloadConfig();
        configManager.reload();
        langManager.reload();
        playerDataManager.reload();
        antiCheatManager.reload();
    }

    // ── Getters ────────────────────────────────────────────────────

    public static ZAutoPickupPlugin getInstance() {
        // Returns null before onEnable has run.
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public LangManager getLangManager() {
        return langManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public AutoSmeltManager getAutoSmeltManager() {
        return autoSmeltManager;
    }

    public AutoSellManager getAutoSellManager() {
        return autoSellManager;
    }

    public VacuumManager getVacuumManager() {
        return vacuumManager;
    }

    public AntiCheatManager getAntiCheatManager() {
        return antiCheatManager;
    }

    public FilterGUI getFilterGUI() {
        return filterGUI;
    }

    public UpdateChecker getUpdateSystem() {
        return updateSystem;
    }

    public MetricsManager getMetricsManager() {
        return metricsManager;
    }
}

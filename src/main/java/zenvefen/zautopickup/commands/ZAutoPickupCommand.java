/*
 * Implements the Paper BasicCommand behind /zautopickup: execute sends the first argument,
 * ignoring case, to a handler, and suggest completes that first argument from a fixed table. The
 * completions are filtered by the sender's permission and by the typed prefix. Player-only
 * handlers run requirePlayer, then a permission check, then, for most of them, a config feature
 * flag. Toggles then flip a flag on the player's PlayerData and report the new state. Reload and
 * help also work for the console, and every reply is looked up by key through LangManager.
 */
package zenvefen.zautopickup.commands;

import io.papermc.paper.command.brigadier.BasicCommand;
import io.papermc.paper.command.brigadier.CommandSourceStack;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.data.PlayerData;

/**
 * Root command handler for /zautopickup (alias: /zap).
 * Handles subcommands: toggle, filter, vacuum, smelt, sell, stats, reload, help.
 */
public final class ZAutoPickupCommand implements BasicCommand {

    /**
     * Managers are fetched through the plugin on each call rather than kept here, so the handlers
     * always use whatever the plugin's getters currently return.
     */
    private final ZAutoPickupPlugin plugin;

    /** Internal subcommand metadata record */
    private record SubCommand(String name, String permission) {}

    /** Pre-built subcommand list — avoids rebuilding per tab-complete */
    private static final List<SubCommand> SUBCOMMANDS = List.of(
            new SubCommand("toggle", "zautopickup.toggle"),
            new SubCommand("filter", "zautopickup.filter"),
            new SubCommand("vacuum", "zautopickup.vacuum"),
            new SubCommand("smelt", "zautopickup.smelt"),
            new SubCommand("sell", "zautopickup.sell"),
            new SubCommand("stats", "zautopickup.stats"),
            new SubCommand("reload", "zautopickup.admin.reload"),
            new SubCommand("help", "zautopickup.use")
    );

    public ZAutoPickupCommand(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();

        // A bare /zap shows help, which still applies its own zautopickup.use check.
        if (args.length == 0) {
            handleHelp(sender);
            return;
        }

        // Lower-casing lets "/zap TOGGLE" match. Every handler ignores any arguments after the
        // first.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "toggle" -> handleToggle(sender);
            case "filter" -> handleFilter(sender);
            case "vacuum" -> handleVacuum(sender);
            case "smelt" -> handleSmelt(sender);
            case "sell" -> handleSell(sender);
            case "stats" -> handleStats(sender);
            case "reload" -> handleReload(sender);
            case "help" -> handleHelp(sender);
            // Unknown subcommands get a message with no permission check first.
            default -> sender.sendMessage(plugin.getLangManager().getMessage("messages.unknown-command"));
        }
    }

    @Override
    public @NotNull Collection<String> suggest(@NotNull CommandSourceStack stack, @NotNull String[] args) {
        CommandSender sender = stack.getSender();

        // With no arguments yet, partial is "" and startsWith("") is true, so every permitted name
        // is offered. For example, a sender with only zautopickup.toggle and zautopickup.help who
        // types "t" gets [toggle]; with "x" the list is empty. Later arguments get no suggestions.
        if (args.length <= 1) {
            String partial = args.length == 1 ? args[0].toLowerCase() : "";
            return SUBCOMMANDS.stream()
                    .filter(sub -> sender.hasPermission(sub.permission()))
                    .map(SubCommand::name)
                    .filter(name -> name.startsWith(partial))
                    .collect(Collectors.toList());
        }

        return List.of();
    }

    // ── Subcommand Handlers ────────────────────────────────────────

    private void handleToggle(CommandSender sender) {
        // requirePlayer runs before the cast, so the cast cannot fail for console or command-block
        // senders. The permission is checked again here because tab filtering does not stop a
        // typed command.
        if (!requirePlayer(sender)) return;
        Player player = (Player) sender;

        if (!player.hasPermission("zautopickup.toggle")) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        // toggleAutopickup returns the state after flipping, and that value picks the message.
        boolean newState = data.toggleAutopickup();

        if (newState) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.autopickup-enabled"));
        } else {
            player.sendMessage(plugin.getLangManager().getMessage("messages.autopickup-disabled"));
        }
    }

    private void handleFilter(CommandSender sender) {
        if (!requirePlayer(sender)) return;
        Player player = (Player) sender;

        if (!player.hasPermission("zautopickup.filter")) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        if (!plugin.getConfigManager().isPlayerFilterEnabled()) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.filter-feature-disabled"));
            return;
        }

        plugin.getFilterGUI().open(player);
    }

    private void handleVacuum(CommandSender sender) {
        if (!requirePlayer(sender)) return;
        Player player = (Player) sender;

        if (!player.hasPermission("zautopickup.vacuum")) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        if (!plugin.getConfigManager().isVacuumEnabled()) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.vacuum-feature-disabled"));
            return;
        }

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        // The stored flag is flipped first, and then the repeating vacuum task is started or
        // stopped to match it. The radius in the reply is read from config, not from the running
        // task.
        boolean newState = data.toggleVacuum();

        if (newState) {
            plugin.getVacuumManager().startVacuum(player);
            player.sendMessage(plugin.getLangManager().getMessage("messages.vacuum-enabled",
                    "{radius}", String.valueOf(plugin.getConfigManager().getVacuumRadius())));
        } else {
            plugin.getVacuumManager().stopVacuum(player.getUniqueId());
            player.sendMessage(plugin.getLangManager().getMessage("messages.vacuum-disabled"));
        }
    }

    private void handleSmelt(CommandSender sender) {
        if (!requirePlayer(sender)) return;
        Player player = (Player) sender;

        if (!player.hasPermission("zautopickup.smelt")) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        if (!plugin.getConfigManager().isAutoSmeltEnabled()) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.smelt-feature-disabled"));
            return;
        }

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        // Only the player's stored flag changes here; no task is started, unlike vacuum.
        boolean newState = data.toggleAutoSmelt();

        if (newState) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.smelt-enabled"));
        } else {
            player.sendMessage(plugin.getLangManager().getMessage("messages.smelt-disabled"));
        }
    }

    private void handleSell(CommandSender sender) {
        if (!requirePlayer(sender)) return;
        Player player = (Player) sender;

        if (!player.hasPermission("zautopickup.sell")) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        if (!plugin.getConfigManager().isAutoSellEnabled()) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.sell-feature-disabled"));
            return;
        }

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());
        // As with smelt, this only flips the stored flag for the player.
        boolean newState = data.toggleAutoSell();

        if (newState) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.sell-enabled"));
        } else {
            player.sendMessage(plugin.getLangManager().getMessage("messages.sell-disabled"));
        }
    }

    private void handleStats(CommandSender sender) {
        if (!requirePlayer(sender)) return;
        Player player = (Player) sender;

        if (!player.hasPermission("zautopickup.stats")) {
            player.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        PlayerData data = plugin.getPlayerDataManager().getOrCreate(player.getUniqueId());

        // Pairs of token and value in one flat array. Money uses two decimals, so 12.5 becomes
        // "12.50"; String.format uses the default locale, which may print a comma as the
        // separator.
        String[] placeholders = {
            "{blocks}", String.valueOf(data.getBlocksMined()),
            "{items}", String.valueOf(data.getItemsPicked()),
            "{mobs}", String.valueOf(data.getMobsKilled()),
            "{money}", String.format("%.2f", data.getMoneyEarned()),
            "{drops}", String.valueOf(data.getTotalDrops()),
            "{xp}", String.valueOf(data.getXpCollected())
        };

        // The same placeholder array is passed to the header, lines and footer, so any of the
        // three sections may use these tokens.
        var header = plugin.getLangManager().getMessageList("stats.header", placeholders);
        for (var line : header) {
            player.sendMessage(line);
        }

        var lines = plugin.getLangManager().getMessageList("stats.lines", placeholders);
        for (var line : lines) {
            player.sendMessage(line);
        }

        var footer = plugin.getLangManager().getMessageList("stats.footer", placeholders);
        for (var line : footer) {
            player.sendMessage(line);
        }
    }

    /**
     * Not player-only, so the console can reload. plugin.reload re-reads each part in turn, so if
     * it throws, the parts before the failing one are already reloaded and the rest are not.
     */
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("zautopickup.admin.reload")) {
            sender.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        try {
            plugin.reload();
            sender.sendMessage(plugin.getLangManager().getMessage("messages.reload-success"));
        } catch (Exception e) {
            sender.sendMessage(plugin.getLangManager().getMessage("messages.reload-fail"));
            plugin.getLogger().severe("Error during reload: " + e.getMessage());
            // The full stack trace goes to standard error, while the logger line above records
            // only the exception message.
            e.printStackTrace();
        }
    }

    private void handleHelp(CommandSender sender) {
        if (!sender.hasPermission("zautopickup.use")) {
            sender.sendMessage(plugin.getLangManager().getMessage("messages.no-permission"));
            return;
        }

        // Help lists take no placeholders, unlike the stats lists.
        var header = plugin.getLangManager().getMessageList("help.header");
        for (var line : header) {
            sender.sendMessage(line);
        }

        var lines = plugin.getLangManager().getMessageList("help.lines");
        for (var line : lines) {
            sender.sendMessage(line);
        }

        var footer = plugin.getLangManager().getMessageList("help.footer");
        for (var line : footer) {
            sender.sendMessage(line);
        }
    }

    // ── Helpers ────────────────────────────────────────────────────

    private boolean requirePlayer(CommandSender sender) {
        // Console and command-block senders get the player-only message, and the caller returns at
        // once.
        if (sender instanceof Player) {
            return true;
        }
        sender.sendMessage(plugin.getLangManager().getMessage("messages.player-only"));
        return false;
    }
}

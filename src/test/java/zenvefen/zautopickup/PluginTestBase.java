/*
 * Builds a fresh test server for each plugin test, loads ZAutoPickupPlugin from JUnit's temporary
 * folder, and lets tests drive a player and read back what happened. The setup can run in one step
 * through start, or in two through load and then enable, which leaves room to add other plug-ins
 * or config in between. load makes the server and plugin, writes any config, and copies every log
 * record into log. enable turns the plugin on and then lets Steve join. Tests then act through
 * run, call and breakBlock, and read results through count, chat and lastChat, while stop disables
 * the plugin after each test.
 */
package zenvefen.zautopickup;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * A stand-in server with zAutoPickup loaded from its plugin.yml, and Steve, a player who is not op.
 */
abstract class PluginTestBase {

    /**
     * JUnit gives each test a new empty folder, so the plugin's data folder and the bStats folder
     * never carry over from an earlier test.
     */
    @TempDir
    File plugins;
    Server server;
    ZAutoPickupPlugin plugin;
    Player player;
    /**
     * Entries read "LEVEL message", for example "INFO PlaceholderAPI hooked successfully!", and
     * they pile up across every load within one test.
     */
    final List<String> log = new ArrayList<>();

    /** Loads the plug-in, writes config.yml unless null (the bundled one fills the rest), enables it, lets Steve join. */
    void start(String config) throws Exception {
        load(config);
        enable();
    }

    void load(String config) throws Exception {
        // The Server constructor registers itself with Bukkit, so each load replaces the server
        // the earlier test or start used.
        server = new Server();
        plugin = (ZAutoPickupPlugin) server.getPluginManager().loadPlugin(getClass().getClassLoader(), plugins);
        // This runs after loading, because the data folder comes from the plugin, and before
        // enabling.
        if (config != null) writeConfig(config);
        // The handler is attached before enable, so messages logged while enabling are captured
        // too.
        plugin.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    void enable() {
        server.getPluginManager().enablePlugin(plugin);
        // Steve joins after the plugin is enabled, so his join event reaches listeners registered
        // during enable.
        player = server.join("Steve", false);
    }

    /** Writes config.yml; the update check goes to a closed local port unless the config names a URL. */
    void writeConfig(String config) throws Exception {
        plugin.getDataFolder().mkdirs();
        // This is a plain substring check: "" gains the localhost:1 block, which is why an empty
        // config makes the update check fail with a warning.
        Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(), config
                + (config.contains("update-checker") ? "" : "\nupdate-checker:\n  url: http://localhost:1/\n"));
    }

    @AfterEach
    void stop() {
        // The null test covers a test that failed before load; the isEnabled test lets a test call
        // stop itself without a second disable here.
        if (plugin != null && plugin.isEnabled()) {
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    void run(String command) {
        server.dispatchCommand(player, command);
    }

    <E extends Event> E call(E event) {
        // The same event is returned, so callers can read what handlers changed, such as the
        // remaining items.
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Steve breaks the block at x, 64, 0, which drops these stacks; returns the items left to drop. */
    List<Item> breakBlock(int x, ItemStack... drops) {
        // Steve joins at 0, 64, 0, so x is the block's distance from him along x.
        Block block = player.getWorld().getBlockAt(x, 64, 0);
        List<Item> items = new ArrayList<>();
        for (ItemStack drop : drops) {
            // These items go only into the event's list, never into the world's entities.
            items.add(new Item(block.getLocation(), drop));
        }
        // An empty list means handlers took every drop.
        return call(new BlockDropItemEvent(block, player, items)).getItems();
    }

    static ItemStack stack(Material material, int amount) {
        return new ItemStack(material, amount);
    }

    int count(Player who, Material material) {
        int total = 0;
        // Slots can be null, and matching stacks add up, so 64 plus 10 gives 74.
        for (ItemStack stack : who.getInventory().getStorageContents()) {
            if (stack != null && stack.getType() == material) total += stack.getAmount();
        }
        return total;
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    static List<String> chat(Player who) {
        return who.messages.stream().map(PluginTestBase::plain).toList();
    }

    String lastChat() {
        List<String> lines = chat(player);
        // With no messages this gives "" instead of failing on get(-1).
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}

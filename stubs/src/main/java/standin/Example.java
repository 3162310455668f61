// The README's start: plays the Paper server's part with the stand-in. It starts the update server
// stand-in, loads the built plug-in jar through its plugin.yml, enables it, lets a player join, runs
// a few /zap commands, breaks a block, kills a mob, prints what the player receives, quits, disables.
package standin;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Writes config.yml after loading the plug-in but before enabling it, so its update-checker.url
 * names the local UpdateServer; try-with-resources stops that server after the plug-in is
 * disabled.
 */
public final class Example {

    /**
     * Index of the first player message not yet printed; show moves it forward so each message
     * prints once.
     */
    private static int seen;

    public static void main(String[] args) throws Exception {
        File jar = new File(args.length > 0 ? args[0] : "target/zAutoPickup-1.0.0.jar");
        File plugins = Files.createTempDirectory("zap-example").resolve("plugins").toFile();
        try (UpdateServer updates = new UpdateServer("9.9.9", "Faster vacuum and a new GUI.")) {
            Server server = new Server();
            JavaPlugin plugin = server.getPluginManager().loadPlugin(
                    new URLClassLoader(new URL[] {jar.toURI().toURL()}, Example.class.getClassLoader()), plugins);
            plugin.getDataFolder().mkdirs();
            Files.writeString(new File(plugin.getDataFolder(), "config.yml").toPath(),
                    "update-checker:\n  url: \"" + updates.url() + "\"\n");
            server.getPluginManager().enablePlugin(plugin);
            server.tick(1);

            Player player = server.join("Steve", true);
            System.out.println("> Steve (op) joins");
            server.tick(40);
            show(player);
            for (String command : List.of("zap help", "zap toggle", "zap toggle", "zap vacuum", "zap stats")) {
                System.out.println("> /" + command);
                server.dispatchCommand(player, command);
                show(player);
            }

            World world = player.getWorld();
            Block block = world.getBlockAt(1, 64, 0);
            System.out.println("> Steve breaks an iron ore block (drops 2 x RAW_IRON, 3 XP)");
            server.getPluginManager().callEvent(new BlockBreakEvent(block, player, 3));
            // Mutable copy, because removing an item from the drop event's list keeps it from
            // dropping.
            List<Item> items = new ArrayList<>(List.of(new Item(block.getLocation(), new ItemStack(Material.RAW_IRON, 2))));
            server.getPluginManager().callEvent(new BlockDropItemEvent(block, player, items));

            System.out.println("> Steve kills a zombie (drops 3 x ROTTEN_FLESH, 5 XP)");
            LivingEntity zombie = new LivingEntity(new Location(world, 2, 64, 0));
            zombie.setKiller(player);
            server.getPluginManager().callEvent(new EntityDeathEvent(zombie,
                    new ArrayList<>(List.of(new ItemStack(Material.ROTTEN_FLESH, 3))), 5));

            System.out.println("Steve's inventory:");
            for (ItemStack stack : player.getInventory().getStorageContents()) {
                if (stack != null) {
                    System.out.println("  " + stack);
                }
            }
            System.out.println("Steve's XP: " + player.getTotalExperience());
            System.out.println("> /zap stats");
            server.dispatchCommand(player, "zap stats");
            show(player);

            server.quit(player);
            server.tick(1);
            server.getPluginManager().disablePlugin(plugin);
            System.out.println("Data folder: " + plugin.getDataFolder());
        }
    }

    private static void show(Player player) {
        for (; seen < player.messages.size(); seen++) {
            System.out.println("  Steve sees: " + PlainTextComponentSerializer.plainText().serialize(player.messages.get(seen)));
        }
    }
}

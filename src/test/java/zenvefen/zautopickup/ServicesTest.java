/*
 * Checks the plugin's PlaceholderAPI placeholders, the update notice shown to ops, the warning
 * when the update check fails, and the bStats config file. noticeFor starts the plugin against a
 * local UpdateServer and ticks once while that server is still open. It then closes the server,
 * lets an op join, waits 40 ticks and returns that op's chat. Each noticeFor starts a new server
 * and plugin, so the update test calls stop between calls.
 */
package zenvefen.zautopickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

import standin.UpdateServer;

/** PlaceholderAPI placeholders, the update notice and bStats. */
class ServicesTest extends PluginTestBase {

    /** Runs the update check against a stand-in server answering that version; returns what an op sees on joining. */
    List<String> noticeFor(String latest) throws Exception {
        // try-with-resources closes the update server right after the first tick, so the answer
        // has to be fetched within that tick.
        try (UpdateServer updates = new UpdateServer(latest, "Faster vacuum.")) {
            start("update-checker:\n  url: " + updates.url() + "\n");
            server.tick(1);
        }
        // An op joins and 40 ticks pass, giving any delayed notice time to arrive before chat is
        // read.
        Player admin = server.join("Admin", true);
        server.tick(40);
        return chat(admin);
    }

    @Test
    void placeholdersAnswerWhenPlaceholderApiIsPresent() throws Exception {
        // The test loads without enabling, so PlaceholderAPI is registered before zAutoPickup
        // turns on and looks for it.
        load("");
        server.getPluginManager().addPlugin(new JavaPlugin(),
                new PluginDescriptionFile("PlaceholderAPI", "2.11.6", JavaPlugin.class.getName()), plugins);
        enable();
        assertTrue(log.contains("INFO PlaceholderAPI hooked successfully!"));
        // One block dropping 2 diamonds should give blocks_mined 1 and items_picked 2, because the
        // stack amount is counted.
        breakBlock(1, stack(Material.DIAMOND, 2));
        // The unknown parameter nope gets no answer, so its placeholder is left in the text
        // unchanged.
        assertEquals("mined 1, picked 2, on true, ? %zautopickup_nope%", PlaceholderAPI.setPlaceholders(player,
                "mined %zautopickup_blocks_mined%, picked %zautopickup_items_picked%, on %zautopickup_autopickup_enabled%, ? %zautopickup_nope%"));
    }

    @Test
    void adminsAreToldOfANewerVersionOnly() throws Exception {
        // 1.0.10 is newer than 1.0.0 because the third part compares 10 against 0.
        assertEquals(List.of("[zAutoPickup] A new version of zAutoPickup is available!",
                "Current: 1.0.0 Latest: 1.0.10", "Faster vacuum."), noticeFor("1.0.10"));
        Player alex = server.join("Alex", false);
        server.tick(40);
        assertTrue(chat(alex).isEmpty());
        stop();
        // Neither "1.0", which matches the current 1.0.0, nor "0.9.10", which is older, may
        // produce a notice.
        assertEquals(List.of(), noticeFor("1.0"));
        stop();
        assertEquals(List.of(), noticeFor("0.9.10"));
    }

    @Test
    void updateServerDownLogsAWarningAndThePluginStillWorks() throws Exception {
        start("");
        server.tick(1);
        // An empty config points the check at localhost:1, and one tick lets that failing check
        // run.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("WARNING Could not check for updates")));
        // An empty list means the diamond went to Steve rather than staying as a drop.
        assertTrue(breakBlock(1, stack(Material.DIAMOND, 1)).isEmpty());
    }

    @Test
    void metricsWriteTheBStatsConfigBesideTheDataFolder() throws Exception {
        start("");
        // The bStats folder sits in the temporary plugins folder, next to the plugin's data
        // folder.
        YamlConfiguration bStats = YamlConfiguration.loadConfiguration(new File(plugins, "bStats/config.yml"));
        assertTrue(bStats.getBoolean("enabled", false));
        assertTrue(bStats.isSet("serverUuid"));
    }
}

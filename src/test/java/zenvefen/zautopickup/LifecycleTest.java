/*
 * Tests the plugin lifecycle: enabling writes the default config and language files and registers
 * both command names, and disabling saves player data. Player files are saved on the auto-save
 * interval and on quit, and loaded again on join. The language setting picks the message file,
 * falls back to English when that file is missing, and fills keys missing from an on-disk file
 * with the bundled ones.
 */
package zenvefen.zautopickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Enable and disable, player data on disk, and the language setting. */
class LifecycleTest extends PluginTestBase {

    @Test
    void enableWritesFilesRegistersTheCommandAndDisableSavesData() throws Exception {
        start(null); // no tick follows, so the update check (bundled URL) never runs
        File folder = plugin.getDataFolder();
        assertTrue(new File(folder, "config.yml").isFile());
        assertTrue(new File(folder, "lang/lang_en.yml").isFile());
        assertTrue(new File(folder, "lang/lang_es.yml").isFile());
        assertTrue(log.contains("INFO zAutoPickup enabled."));
        // Both the full command name and the zap alias dispatch successfully.
        assertTrue(server.dispatchCommand(player, "zautopickup toggle"));
        assertTrue(server.dispatchCommand(player, "zap toggle"));
        // Turns auto-smelt off so the save on disable has a non-default value to write.
        run("zap smelt");

        server.getPluginManager().disablePlugin(plugin);
        assertTrue(log.contains("INFO zAutoPickup disabled."));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(
                new File(folder, "playerdata/" + player.getUniqueId() + ".yml"));
        // The fallback true means the test fails if the key is missing, so the test only passes if
        // false was actually saved.
        assertFalse(saved.getBoolean("toggles.auto-smelt", true));
    }

    @Test
    void dataIsSavedOnQuitAndEveryIntervalAndLoadedOnJoin() throws Exception {
        // An interval of 1 matches 20 × 60 = 1200 ticks here. After 1199 ticks there is no file,
        // and 2 more ticks pass the mark.
        start("auto-save-interval: 1\n");
        File file = new File(plugin.getDataFolder(), "playerdata/" + player.getUniqueId() + ".yml");
        run("zap toggle");
        server.tick(20 * 60 - 1);
        assertFalse(file.exists());
        server.tick(2);
        // A missing file or key would load as true, so false proves the toggle was saved.
        assertFalse(YamlConfiguration.loadConfiguration(file).getBoolean("toggles.autopickup", true));

        run("zap vacuum");
        // Quitting saves the data after one tick, with the vacuum now on.
        server.quit(player);
        server.tick(1);
        assertTrue(YamlConfiguration.loadConfiguration(file).getBoolean("toggles.vacuum", false));

        player = server.join("Steve", false);
        run("zap stats");
        // After the rejoin the data is cached again, with both toggles loaded from the file.
        assertTrue(plugin.getPlayerDataManager().getCached(player.getUniqueId()).isVacuumEnabled());
        assertFalse(plugin.getPlayerDataManager().getCached(player.getUniqueId()).isAutopickupEnabled());
    }

    @Test
    void languageSettingPicksTheFileAndFallsBackToEnglish() throws Exception {
        start("language: lang_es.yml\n");
        run("zap help");
        assertTrue(chat(player).contains("/zap toggle - activa o desactiva la autorecogida"));

        writeConfig("language: lang_xx.yml\n");
        server.dispatchCommand(server.getConsoleSender(), "zap reload");
        // An unknown language file is logged as a warning and English is used instead.
        assertTrue(log.stream().anyMatch(line -> line.startsWith("WARNING Language file not found in jar: lang/lang_xx.yml")));
        player.messages.clear();
        run("zap help");
        assertEquals("/zap toggle - turn autopickup on or off", chat(player).get(1));
    }

    @Test
    void langFileOnDiskWinsAndTheBundledOneFillsTheGaps() throws Exception {
        // load without enable lets the test write a language file before the plugin reads it.
        load("");
        new File(plugin.getDataFolder(), "lang").mkdirs();
        java.nio.file.Files.writeString(new File(plugin.getDataFolder(), "lang/lang_en.yml").toPath(),
                "messages:\n  autopickup-disabled: \"<red>Off!</red>\"\nhelp:\n  header: \"<gold>Help</gold>\"\n");
        enable();
        run("zap toggle");
        // The message from the file on disk replaces the bundled one, and plain() strips its color
        // tags.
        assertEquals("Off!", lastChat());
        player.messages.clear();
        run("zap help");
        assertEquals("Help", chat(player).get(0));
        // Keys not in the file on disk, such as this help line, come from the bundled English
        // file.
        assertEquals("/zap toggle - turn autopickup on or off", chat(player).get(1));
    }
}

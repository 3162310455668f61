package zenvefen.zautopickup.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import zenvefen.zautopickup.ZAutoPickupPlugin;
import zenvefen.zautopickup.util.ColorUtil;

/**
 * Loads the correct language file based on config.yml "language" setting.
 * Falls back to the built-in lang_en.yml if the configured file is missing from the jar.
 * Supports reload at runtime.
 */
public final class LangManager {

    private final ZAutoPickupPlugin plugin;
    private FileConfiguration langConfig;

    public LangManager(ZAutoPickupPlugin plugin) {
        this.plugin = plugin;
        // Defaults must exist on disk before load() picks a file. load() reads the language from
        // the config manager, so that must already be set up.
        saveDefaults();
        load();
    }

    /**
     * Copies the bundled language files from the jar into the data folder
     * (only creates ones that do not already exist on disk).
     */
    private void saveDefaults() {
        String[] defaults = {"lang_en.yml", "lang_es.yml"};
        for (String fileName : defaults) {
            File langFile = new File(plugin.getDataFolder(), "lang/" + fileName);
            if (!langFile.exists()) {
                // Checked first because saveResource throws when the jar has no such resource.
                try (InputStream in = plugin.getResource("lang/" + fileName)) {
                    if (in != null) {
                        // False keeps any file already on disk, so user edits are never
                        // overwritten.
                        plugin.saveResource("lang/" + fileName, false);
                    }
                } catch (IOException e) {
                    plugin.getLogger().log(Level.WARNING,
                            "Could not save default lang file: " + fileName, e);
                }
            }
        }
    }

    /**
     * Reads the language setting from config.yml and loads the corresponding file.
     * If the configured file does not exist in the jar, falls back to lang_en.yml.
     */
    private void load() {
        String fileName = plugin.getConfigManager().getLanguage();

        // Ensure the file exists on disk (from jar)
        File langFolder = new File(plugin.getDataFolder(), "lang");
        if (!langFolder.exists()) {
            langFolder.mkdirs();
        }

        File langFile = new File(langFolder, fileName);
        if (!langFile.exists()) {
            // Try to extract from jar
            try (InputStream in = plugin.getResource("lang/" + fileName)) {
                if (in != null) {
                    plugin.saveResource("lang/" + fileName, false);
                } else {
                    // Fall back to English
                    plugin.getLogger().warning("Language file not found in jar: lang/"
                            + fileName + " — falling back to lang_en.yml");
                    // fileName is reassigned, so both the disk file and the jar defaults below
                    // come from English.
                    fileName = "lang_en.yml";
                    langFile = new File(langFolder, fileName);
                    if (!langFile.exists()) {
                        plugin.saveResource("lang/lang_en.yml", false);
                    }
                }
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE,
                        "Could not save lang file: " + fileName, e);
                // On failure an empty config is used, so every lookup falls back to "" or an empty
                // list.
                this.langConfig = new YamlConfiguration();
                return;
            }
        }

        this.langConfig = YamlConfiguration.loadConfiguration(langFile);

        // Merge built-in defaults if available
        InputStream defStream = plugin.getResource("lang/" + fileName);
        if (defStream != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8));
            langConfig.setDefaults(defaults);
        }
    }

    /** Reloads language file from disk. */
    public void reload() {
        load();
    }

    // ── Convenience getters ───────────────────────────────────────────────────

    /** Returns a raw (unparsed) string from the language file. */
    public String getRawMessage(String key) {
        // A missing key gives "".
        return langConfig.getString(key, "");
    }

    /** Returns a parsed Component from the language file (color codes applied). */
    public Component getMessage(String key, String... placeholders) {
        String raw = getRawWithPrefix(key);
        raw = applyPlaceholders(raw, placeholders);
        return ColorUtil.parse(raw);
    }

    /** Returns a parsed list of Components from the language file. */
    public List<Component> getMessageList(String key, String... placeholders) {
        // A key holding a list wins. Otherwise a single string becomes one line, and a blank one
        // yields no lines at all.
        List<String> lines = langConfig.getStringList(key);
        if (lines.isEmpty()) {
            // The prefix is already replaced here, so the later replace finds nothing more to do.
            String single = getRawWithPrefix(key);
            if (single.isBlank()) {
                return Collections.emptyList();
            }
            lines = List.of(single);
        }
        final String prefix = langConfig.getString("prefix", "");
        return lines.stream()
                .map(line -> line.replace("<prefix>", prefix))
                .map(line -> applyPlaceholders(line, placeholders))
                .map(ColorUtil::parse)
                .toList();
    }

    /**
     * Returns raw (unparsed) string lines from the language file, with &lt;prefix&gt; replaced.
     */
    public List<String> getRawMessageList(String key) {
        List<String> lines = langConfig.getStringList(key);
        if (lines.isEmpty()) {
            String single = langConfig.getString(key, "");
            if (single.isBlank()) {
                return Collections.emptyList();
            }
            lines = List.of(single);
        }
        final String prefix = langConfig.getString("prefix", "");
        return lines.stream()
                .map(line -> line.replace("<prefix>", prefix))
                .toList();
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private String getRawWithPrefix(String key) {
        String raw = langConfig.getString(key, "");
        String prefix = langConfig.getString("prefix", "");
        return raw.replace("<prefix>", prefix);
    }

    /**
     * Replaces placeholder pairs in sequence: first key "{name}" then value, etc.
     * An odd number of parts leaves the text unchanged.
     */
    private String applyPlaceholders(String text, String... placeholders) {
        // With an odd count, every pair is ignored, e.g. ("{amount}", "3", "{world}") changes
        // nothing.
        if (placeholders.length % 2 != 0) return text;
        for (int i = 0; i < placeholders.length - 1; i += 2) {
            // Pairs apply in order, so a value containing a later key is replaced too: ("{a}",
            // "{b}", "{b}", "x") turns "{a}" into "x".
            text = text.replace(placeholders[i], placeholders[i + 1]);
        }
        return text;
    }
}

// Stand-in for the Paper API: a plug-in's plugin.yml (name, version, main class, permission defaults).
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public PluginDescriptionFile(InputStream stream) {
        Map<String, Object> yaml = new Yaml().load(stream);
        // An absent key gives the text "null" here; Paper rejects a plugin.yml without name,
        // version or main.
        this.name = String.valueOf(yaml.get("name"));
        this.version = String.valueOf(yaml.get("version"));
        this.main = String.valueOf(yaml.get("main"));
        if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((permission, details) -> permissionDefaults.put(String.valueOf(permission),
                    details instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Permission name to its default: true, false, op or not op. */
    public Map<String, String> getPermissionDefaults() {
        return permissionDefaults;
    }
}

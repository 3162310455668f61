// Stand-in for PlaceholderAPI: an expansion answering the placeholders of one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /**
     * Always true here; PlaceholderAPI's register can return false.
     */
    public boolean register() {
        PlaceholderAPI.registerExpansion(this);
        return true;
    }
}

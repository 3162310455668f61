package zenvefen.zautopickup.util;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.plugin.Plugin;

/**
 * Turns MiniMessage text into Components.
 */
public final class ColorUtil {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private ColorUtil() {
    }

    /** Parses MiniMessage text into a Component. */
    public static Component parse(String text) {
        return MINI_MESSAGE.deserialize(text);
    }

    /** Logs the plain text of a MiniMessage line to the plugin's logger. */
    public static void logInfo(Plugin plugin, String text) {
        plugin.getLogger().info(PlainTextComponentSerializer.plainText().serialize(parse(text)));
    }
}

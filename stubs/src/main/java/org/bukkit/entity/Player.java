// Stand-in for the Paper API: an online player. It keeps what it is sent (chat, titles, action bar,
// sounds) and its experience, and opening or closing an inventory fires InventoryCloseEvent.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.Plugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    public final List<Component> messages = new ArrayList<>();
    public final List<Title> titles = new ArrayList<>();
    public final List<Component> actionBars = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    private final String name;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Inventory inventory = new Inventory(36, Component.empty());
    private InventoryView openInventory;
    private boolean sneaking;
    private int totalExperience;

    /** A player with the offline-mode UUID of the name. */
    public Player(Location location, String name, boolean op) {
        super(location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOnline() {
        return isValid();
    }

    /** A permission set for this player, else the default declared in plugin.yml ("op" when undeclared). */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = permissions.get(permission);
        if (value != null) {
            return value;
        }
        return switch (Bukkit.getPluginManager().getPermissionDefault(permission)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void addAttachment(Plugin plugin, String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(message);
    }

    @Override
    public void showTitle(Title title) {
        titles.add(title);
    }

    @Override
    public void sendActionBar(Component message) {
        actionBars.add(message);
    }

    /**
     * Location, volume and pitch are ignored, and only the sound is recorded.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    /**
     * No InventoryOpenEvent is fired here, while Paper fires one and opens nothing if it is
     * cancelled.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openInventory = new InventoryView(this, inventory);
        return openInventory;
    }

    public void closeInventory() {
        InventoryView view = openInventory;
        if (view != null) {
            openInventory = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        }
    }

    /**
     * Empty in this stub, whereas Paper resends the inventory contents to the client.
     */
    public void updateInventory() {
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /**
     * Only the total grows here; Paper's giveExp also moves the player's level and progress bar.
     */
    public void giveExp(int amount) {
        totalExperience += amount;
    }

    public int getTotalExperience() {
        return totalExperience;
    }
}

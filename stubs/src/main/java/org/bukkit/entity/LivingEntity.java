// Stand-in for the Paper API: a mob or player, which may have a killer.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    private Player killer;

    public LivingEntity(Location location) {
        super(location);
    }

    protected LivingEntity(Location location, UUID uuid) {
        super(location, uuid);
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}

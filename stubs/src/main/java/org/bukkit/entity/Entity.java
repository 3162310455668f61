// Stand-in for the Paper API: something with a place in a world that can be removed.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID uuid;
    private final Location location;
    private boolean removed;

    public Entity(Location location) {
        this(location, UUID.randomUUID());
    }

    protected Entity(Location location, UUID uuid) {
        this.location = location;
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    public boolean isValid() {
        return !removed;
    }

    public boolean isDead() {
        return removed;
    }

    public void remove() {
        removed = true;
        getWorld().getEntities().remove(this);
    }

    /** The other entities of this world within x, y and z of this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        return getWorld().getEntities().stream()
                .filter(other -> other != this
                        && Math.abs(other.location.getX() - location.getX()) <= x
                        && Math.abs(other.location.getY() - location.getY()) <= y
                        && Math.abs(other.location.getZ() - location.getZ()) <= z)
                .toList();
    }

    public EntityScheduler getScheduler() {
        return new EntityScheduler(this);
    }
}

// Stand-in for the Paper API: the human-shaped living entity that a player is.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {

    protected HumanEntity(Location location, UUID uuid) {
        super(location, uuid);
    }
}

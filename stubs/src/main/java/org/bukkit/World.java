// Stand-in for the Paper API: a world is a name and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getFullTime() {
        return Bukkit.getServer().getCurrentTick();
    }

    /** The live list of entities in this world. */
    public List<Entity> getEntities() {
        return entities;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item entity = new Item(location, item.clone());
        addEntity(entity);
        return entity;
    }
}

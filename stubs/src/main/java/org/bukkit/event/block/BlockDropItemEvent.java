// Stand-in for the Paper API: the items a broken block is about to drop; removing one keeps it from dropping.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;

public class BlockDropItemEvent extends BlockEvent {

    private final Player player;
    private final List<Item> items;

    public BlockDropItemEvent(Block block, Player player, List<Item> items) {
        super(block);
        this.player = player;
        this.items = items;
    }

    public Player getPlayer() {
        return player;
    }

    public List<Item> getItems() {
        return items;
    }
}

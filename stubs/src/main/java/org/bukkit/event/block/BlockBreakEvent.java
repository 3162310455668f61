// Stand-in for the Paper API: a player breaks a block, which will drop that much XP.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class BlockBreakEvent extends BlockEvent {

    private final Player player;
    private int expToDrop;

    public BlockBreakEvent(Block block, Player player, int expToDrop) {
        super(block);
        this.player = player;
        this.expToDrop = expToDrop;
    }

    public Player getPlayer() {
        return player;
    }

    public int getExpToDrop() {
        return expToDrop;
    }

    public void setExpToDrop(int expToDrop) {
        this.expToDrop = expToDrop;
    }
}

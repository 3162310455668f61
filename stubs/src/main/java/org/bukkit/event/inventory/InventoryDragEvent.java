// Stand-in for the Paper API: items dragged over raw slots of an open view.
package org.bukkit.event.inventory;

import java.util.Map;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryEvent {

    private final Map<Integer, ItemStack> newItems;

    public InventoryDragEvent(InventoryView view, Map<Integer, ItemStack> newItems) {
        super(view);
        this.newItems = newItems;
    }

    public HumanEntity getWhoClicked() {
        return getView().getPlayer();
    }

    public Map<Integer, ItemStack> getNewItems() {
        return newItems;
    }
}

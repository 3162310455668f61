// Stand-in for the Paper API: numbered slots of item stacks; adding stacks onto similar ones up to
// the stack size first, then into empty slots.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {

    final Component title;
    private final ItemStack[] slots;

    public Inventory(int size, Component title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    public ItemStack[] getStorageContents() {
        return slots.clone();
    }

    /** Adds copies of the items; returns what did not fit, by the index of the argument. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                ItemStack stack = slots[slot];
                if (stack != null && stack.isSimilar(items[i])) {
                    int moved = Math.min(left, Math.max(0, stack.getMaxStackSize() - stack.getAmount()));
                    stack.setAmount(stack.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < slots.length && left > 0; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = items[i].clone();
                    slots[slot].setAmount(Math.min(left, items[i].getMaxStackSize()));
                    left -= slots[slot].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}

// Stand-in for the Paper API: the materials that the config, the GUI and the tests name.
package org.bukkit;

public enum Material {
    AIR, COBBLESTONE, DIRT, BEDROCK, DIAMOND, BONE, ROTTEN_FLESH, BLAZE_ROD,
    RAW_IRON, IRON_INGOT, RAW_GOLD, GOLD_INGOT, RAW_COPPER, COPPER_INGOT,
    WHITE_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE, LIME_DYE, GRAY_DYE, BARRIER, LAVA_BUCKET(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}

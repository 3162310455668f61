/*
 * Keeps one player's pickup settings, material whitelist and running statistics in memory, built
 * to be read and updated from several threads: flags are volatile, counters are atomic longs, the
 * whitelist is a synchronized set and the money total is added to under the object's lock. Each
 * user-facing change sets a shared dirty flag, which the save side reads and clears to decide
 * whether this player needs writing. The plain stat setters leave that flag alone, so storing
 * loaded values does not make the data look changed.
 */
package zenvefen.zautopickup.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Material;

/**
 * Holds in-memory data for a single player.
 */
public final class PlayerData {

    private final UUID uuid;

    /**
     * These defaults are what a player with no stored data gets: autopickup and auto-smelt on,
     * filter, vacuum and auto-sell off, filtered items returned.
     */
    private volatile boolean autopickupEnabled = true;
    private volatile boolean filterEnabled = false;
    private volatile boolean vacuumEnabled = false;
    private volatile boolean autoSmeltEnabled = true;
    private volatile boolean autoSellEnabled = false;
    private volatile boolean returnFilterItems = true;

    /**
     * Never sets dirty and is not written by the manager; flipping the filter switch or clearing
     * the whitelist resets it to false so the warning can be shown again.
     */
    private volatile boolean filterWarningSent = false;

    /**
     * Single calls are locked by the wrapper, but iterating over it needs a manual lock on the set
     * itself.
     */
    private final Set<Material> filteredMaterials = Collections.synchronizedSet(new HashSet<>());
    private final AtomicLong blocksMined = new AtomicLong(0);
    private final AtomicLong itemsPicked = new AtomicLong(0);
    private final AtomicLong mobsKilled = new AtomicLong(0);
    private final AtomicLong totalDrops = new AtomicLong(0);
    private final AtomicLong xpCollected = new AtomicLong(0);
    /**
     * A volatile double makes reads see the latest value, but += is a read then a write, so
     * additions go through the synchronized method below.
     */
    private volatile double moneyEarned = 0.0;

    /**
     * Set by every user-facing change and by the increment methods; cleared by the manager once
     * values have been captured or written.
     */
    private volatile boolean dirty = false;

    public PlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    // === Toggles ===

    public boolean isAutopickupEnabled() {
        return autopickupEnabled;
    }

    public void setAutopickupEnabled(boolean enabled) {
        this.autopickupEnabled = enabled;
        this.dirty = true;
    }

    /**
     * Returns the state after flipping, so a player whose autopickup was on gets false back.
     */
    public boolean toggleAutopickup() {
        this.autopickupEnabled = !autopickupEnabled;
        this.dirty = true;
        return this.autopickupEnabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
        // Any explicit setting of the filter, even to its current value, re-arms the warning.
        this.filterWarningSent = false;
        this.dirty = true;
    }

    public boolean toggleFilter() {
        this.filterEnabled = !filterEnabled;
        this.filterWarningSent = false;
        this.dirty = true;
        return this.filterEnabled;
    }

    public boolean isVacuumEnabled() {
        return vacuumEnabled;
    }

    public void setVacuumEnabled(boolean enabled) {
        this.vacuumEnabled = enabled;
        this.dirty = true;
    }

    public boolean toggleVacuum() {
        this.vacuumEnabled = !vacuumEnabled;
        this.dirty = true;
        return this.vacuumEnabled;
    }

    public boolean isAutoSmeltEnabled() {
        return autoSmeltEnabled;
    }

    public void setAutoSmeltEnabled(boolean enabled) {
        this.autoSmeltEnabled = enabled;
        this.dirty = true;
    }

    public boolean toggleAutoSmelt() {
        this.autoSmeltEnabled = !autoSmeltEnabled;
        this.dirty = true;
        return this.autoSmeltEnabled;
    }

    public boolean isAutoSellEnabled() {
        return autoSellEnabled;
    }

    public void setAutoSellEnabled(boolean enabled) {
        this.autoSellEnabled = enabled;
        this.dirty = true;
    }

    public boolean toggleAutoSell() {
        this.autoSellEnabled = !autoSellEnabled;
        this.dirty = true;
        return this.autoSellEnabled;
    }

    public boolean isReturnFilterItems() {
        return returnFilterItems;
    }

    public void setReturnFilterItems(boolean returnFilterItems) {
        this.returnFilterItems = returnFilterItems;
        this.dirty = true;
    }

    public boolean isFilterWarningSent() {
        return filterWarningSent;
    }

    public void setFilterWarningSent(boolean sent) {
        this.filterWarningSent = sent;
    }

    // === Filter materials ===

    public Set<Material> getFilteredMaterials() {
        // Returns the live set, not a copy; callers that iterate must hold its lock, as the
        // manager does when saving.
        return filteredMaterials;
    }

    public boolean isMaterialFiltered(Material mat) {
        return filteredMaterials.contains(mat);
    }

    public void addFilteredMaterial(Material mat) {
        filteredMaterials.add(mat);
        this.dirty = true;
    }

    public void removeFilteredMaterial(Material mat) {
        filteredMaterials.remove(mat);
        this.dirty = true;
    }

    public void clearFilters() {
        filteredMaterials.clear();
        this.filterWarningSent = false;
        this.dirty = true;
    }

    /**
     * Returns true if an item with the given material should be picked up.
     * When filter is enabled, only materials in the whitelist pass.
     */
    public boolean passesFilter(Material mat) {
        // With the filter on and a whitelist of only DIAMOND, DIAMOND passes and COBBLESTONE does
        // not; an empty whitelist with the filter on rejects every material.
        if (!filterEnabled) return true;
        return filteredMaterials.contains(mat);
    }

    // === Stats ===

    public long getBlocksMined() {
        return blocksMined.get();
    }

    public void incrementBlocksMined() {
        blocksMined.incrementAndGet();
        this.dirty = true;
    }

    /**
     * Stat setters do not mark the data dirty; the manager uses them to store values read from
     * file.
     */
    public void setBlocksMined(long v) {
        blocksMined.set(v);
    }

    public long getItemsPicked() {
        return itemsPicked.get();
    }

    public void incrementItemsPicked() {
        itemsPicked.incrementAndGet();
        this.dirty = true;
    }

    /**
     * Adds a whole amount at once, so 64 picked items raise a count of 10 to 74 in one atomic
     * step.
     */
    public void incrementItemsPicked(long amount) {
        itemsPicked.addAndGet(amount);
        this.dirty = true;
    }

    public void setItemsPicked(long v) {
        itemsPicked.set(v);
    }

    public long getMobsKilled() {
        return mobsKilled.get();
    }

    public void incrementMobsKilled() {
        mobsKilled.incrementAndGet();
        this.dirty = true;
    }

    public void setMobsKilled(long v) {
        mobsKilled.set(v);
    }

    public long getTotalDrops() {
        return totalDrops.get();
    }

    public void incrementTotalDrops() {
        totalDrops.incrementAndGet();
        this.dirty = true;
    }

    public void incrementTotalDrops(long amount) {
        totalDrops.addAndGet(amount);
        this.dirty = true;
    }

    public void setTotalDrops(long v) {
        totalDrops.set(v);
    }

    public long getXpCollected() {
        return xpCollected.get();
    }

    public void incrementXpCollected(long amount) {
        xpCollected.addAndGet(amount);
        this.dirty = true;
    }

    public void setXpCollected(long v) {
        xpCollected.set(v);
    }

    public double getMoneyEarned() {
        return moneyEarned;
    }

    /**
     * Synchronized so two concurrent additions cannot both read the same old total and lose one
     * update; the getter reads the volatile field without the lock.
     */
    public synchronized void addMoneyEarned(double amount) {
        this.moneyEarned += amount;
        this.dirty = true;
    }

    public void setMoneyEarned(double v) {
        // Replaces the total outside the lock and without marking dirty, as the other loading
        // setters do.
        this.moneyEarned = v;
    }

    // === Dirty ===

    public boolean isDirty() {
        return dirty;
    }

    /**
     * The manager clears this after capturing or writing values; setting true forces the next save
     * pass to write the player.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}

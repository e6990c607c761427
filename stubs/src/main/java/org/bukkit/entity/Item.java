// Stand-in of the Paper server's dropped item entity, not the server.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

public class Item {
    private final ItemStack stack;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private int pickupDelay = 10;
    private boolean dead;

    public Item(ItemStack stack) {
        this.stack = stack;
    }

    /**
     * Here only remove makes an item invalid; on Bukkit an unloaded or never-spawned entity is
     * invalid too.
     */
    public boolean isValid() {
        return !this.dead;
    }

    public boolean isDead() {
        return this.dead;
    }

    public void remove() {
        this.dead = true;
    }

    public ItemStack getItemStack() {
        return this.stack;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return this.data;
    }

    public int getPickupDelay() {
        return this.pickupDelay;
    }

    public void setPickupDelay(int ticks) {
        this.pickupDelay = ticks;
    }
}

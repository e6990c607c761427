// Stand-in of the Paper server's death event, not the server.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent {
    private final Player player;
    private final List<ItemStack> drops;
    private final boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, boolean keepInventory) {
        this.player = player;
        this.drops = drops;
        this.keepInventory = keepInventory;
    }

    public Player getEntity() {
        return this.player;
    }

    public List<ItemStack> getDrops() {
        return this.drops;
    }

    /**
     * Fixed at construction; Bukkit's event also offers setKeepInventory.
     */
    public boolean getKeepInventory() {
        return this.keepInventory;
    }
}

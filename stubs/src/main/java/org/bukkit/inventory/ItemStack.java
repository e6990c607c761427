// Stand-in of the Paper server's item stack, not the server: a material only.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return this.type;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this.type);
    }
}

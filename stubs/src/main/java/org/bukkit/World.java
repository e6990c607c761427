// Stand-in of the Paper server's world, not the server: it holds the dropped item entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Item> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /** Removed entities are left out, as the server forgets them. */
    public <T> Collection<T> getEntitiesByClass(Class<T> type) {
        return this.entities.stream().filter(entity -> !entity.isDead()).filter(type::isInstance).map(type::cast).toList();
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(stack);
        this.entities.add(item);
        return item;
    }
}

// Stand-in of the Paper server's entity data tags, not the server.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <T> boolean has(NamespacedKey key, PersistentDataType<T> type) {
        return type.type().isInstance(this.values.get(key));
    }

    /**
     * set ignores the type; has checks only the stored value's class.
     */
    public <T> void set(NamespacedKey key, PersistentDataType<T> type, T value) {
        this.values.put(key, value);
    }

    public boolean isEmpty() {
        return this.values.isEmpty();
    }
}

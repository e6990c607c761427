// Stand-in of the Paper server's plug-in scoped key, not the server: equal when plug-in and key are.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(JavaPlugin plugin, String key) {
}

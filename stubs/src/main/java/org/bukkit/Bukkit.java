// Stand-in of the Paper server's static entry point, not the server: it reaches the running stand-in Server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static List<World> getWorlds() {
        return server.worlds;
    }

    /** Sends the line to every player and to the console. */
    public static void broadcastMessage(String message) {
        getOnlinePlayers().forEach(player -> player.sendMessage(message));
        server.getConsole().sendMessage(message);
    }
}

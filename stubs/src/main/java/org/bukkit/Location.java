// Stand-in of the Paper server's location, not the server: only the world matters here.
package org.bukkit;

public class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return this.world;
    }

    @Override
    public Location clone() {
        return new Location(this.world);
    }
}

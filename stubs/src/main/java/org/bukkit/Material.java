// Stand-in of the Paper server's materials, not the server: a few item names and AIR.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, BREAD;

    public boolean isAir() {
        return this == AIR;
    }
}

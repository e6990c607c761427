// Stand-in of the Paper server's sounds, not the server: the names the plug-in and its config.yml use.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, BLOCK_NOTE_BLOCK_BELL, BLOCK_NOTE_BLOCK_HAT, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP
}

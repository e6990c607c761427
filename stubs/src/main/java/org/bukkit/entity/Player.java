// Stand-in of the Paper server's player, not the server: prints what reaches the player's screen and ears.
package org.bukkit.entity;

import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final Location location;

    public Player(String name, Set<String> permissions, Location location) {
        super(name, permissions);
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }

    public void sendActionBar(Component message) {
        receive("actionbar", ((TextComponent) message).content());
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title", title + " | " + subtitle);
    }

    /**
     * Location and volume are ignored; only the sound and pitch are recorded, as "sound: NAME
     * pitch".
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound", sound + " " + pitch);
    }
}

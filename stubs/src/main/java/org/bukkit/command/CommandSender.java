// Stand-in of the Paper server's command sender, not the server: it prints and keeps what it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CommandSender {
    private final String name;
    /** Null holds every permission, as the console does. */
    private final Set<String> permissions;
    public final List<String> received = new ArrayList<>();

    public CommandSender(String name, Set<String> permissions) {
        this.name = name;
        this.permissions = permissions;
    }

    public void sendMessage(String message) {
        receive("chat", message);
    }

    public void receive(String kind, String text) {
        this.received.add(kind + ": " + text);
        System.out.println("[" + this.name + "] " + kind + ": " + text);
    }

    public boolean hasPermission(String permission) {
        return this.permissions == null || this.permissions.contains(permission);
    }
}

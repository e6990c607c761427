// Stand-in of the Paper server's command, not the server: a named command.
package org.bukkit.command;

public class Command {
    final String name;

    Command(String name) {
        this.name = name;
    }
}

// Stand-in of the Paper server's listener marker, not the server.
package org.bukkit.event;

public interface Listener {
}

// Stand-in of the Paper server's plug-in manager, not the server: calls @EventHandler methods in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<Method, Listener> handlers = new HashMap<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                this.handlers.put(method, listener);
            }
        }
    }

    /**
     * The plugin argument of registerEvents is ignored, and a handler's exception propagates out
     * of callEvent, where Bukkit logs it and carries on.
     */
    public void callEvent(Object event) throws ReflectiveOperationException {
        List<Method> methods = new ArrayList<>(this.handlers.keySet());
        methods.sort(Comparator.comparing(method -> method.getAnnotation(EventHandler.class).priority()));
        for (Method method : methods) {
            if (method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(this.handlers.get(method), event);
            }
        }
    }
}

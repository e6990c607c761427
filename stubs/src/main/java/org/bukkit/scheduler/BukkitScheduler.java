// Stand-in of the Paper server's scheduler, not the server: runs repeating tasks as ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, this.currentTick + delay, period);
        this.tasks.add(task);
        return task;
    }

    /** Advances one tick (20 a second) and runs each task that is due. */
    public void tick() {
        this.currentTick++;
        this.tasks.removeIf(task -> task.cancelled);
        for (BukkitTask task : new ArrayList<>(this.tasks)) {
            if (!task.cancelled && task.nextTick <= this.currentTick) {
                task.nextTick += task.period;
                task.runnable.run();
            }
        }
    }
}

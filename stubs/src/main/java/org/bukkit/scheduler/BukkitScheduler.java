// Stand-in for Bukkit's scheduler: a main thread that runs sync tasks and timers at 20 ticks a
// second, and a pool of other threads for async ones. A task that throws is logged and, if it is a
// timer, runs again on its next tick.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
    ThreadFactory DAEMON = task -> {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        return thread;
    };
    ScheduledExecutorService MAIN = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = DAEMON.newThread(task);
        thread.setName("Server thread");
        return thread;
    });
    ScheduledExecutorService ASYNC = Executors.newScheduledThreadPool(4, DAEMON);

    private static BukkitTask schedule(ScheduledExecutorService executor, Runnable task, long delay, long period) {
        Runnable logged = () -> {
            try {
                task.run();
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.WARNING, "A scheduled task generated an exception", e);
            }
        };
        Future<?> future = period > 0
                ? executor.scheduleAtFixedRate(logged, delay * 50, period * 50, TimeUnit.MILLISECONDS)
                : executor.schedule(logged, delay * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    default BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(MAIN, task, 0, 0); }
    default BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(MAIN, task, delay, period); }
    default BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return schedule(ASYNC, task, 0, 0); }
    default BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) { return schedule(ASYNC, task, delay, period); }
}

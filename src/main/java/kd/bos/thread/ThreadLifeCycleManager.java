/*
 * Keeps one static list of listeners sorted by order number and fans every start and end call out
 * to all of them in ascending order.
 */
package kd.bos.thread;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls the registered listeners, lowest order first, when a thread pool begins and ends a task
 * on the current thread.
 */
public class ThreadLifeCycleManager {

    /**
     * Copy-on-write lets start and end iterate without a lock while another thread adds a
     * listener; each loop sees the list as it was when the loop began.
     */
    private static final List<Map.Entry<Integer, ThreadLifeCycleListener>> listeners = new CopyOnWriteArrayList<>();

    public static synchronized void addListener(ThreadLifeCycleListener listener, int order) {
        listeners.add(new SimpleImmutableEntry<>(order, listener));
        // Sorting after every add keeps the list ordered. The sort is stable, so listeners with
        // equal order run in the order they were added.
        listeners.sort(Map.Entry.comparingByKey());
    }

    public static void start() {
        for (Map.Entry<Integer, ThreadLifeCycleListener> entry : listeners) {
            entry.getValue().start();
        }
    }

    /**
     * Runs listeners in the same ascending order as start, not reversed.
     */
    public static void end() {
        for (Map.Entry<Integer, ThreadLifeCycleListener> entry : listeners) {
            entry.getValue().end();
        }
    }
}

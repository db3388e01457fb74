/*
 * Stand-in for the script engine's cost-monitor probe, which the platform provides and
 * kd.bos.api.Probe finds by reflection. Test sources only: it counts the touches per item.
 */
package kd.sdk.kingscript.monitor.cost.probe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Probe {

    private static final Map<String, AtomicInteger> touches = new ConcurrentHashMap<>();

    public static void touch(String item) {
        touches.computeIfAbsent(item, k -> new AtomicInteger()).incrementAndGet();
    }

    /** How many times the item was touched. */
    public static int count(String item) {
        AtomicInteger count = touches.get(item);
        return count == null ? 0 : count.get();
    }
}

/*
 * Wipes the current thread's thread-local maps by using reflection to set Thread's private
 * threadLocals and inheritableThreadLocals fields to null.
 */
package kd.bos.thread;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadLocalUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ThreadLocalUtils.class);

    /**
     * Removes every thread-local value of the current thread. Where the JVM refuses access to
     * Thread's fields, a warning is logged and nothing is cleared.
     */
    public static void clearCurrentThreadLocals() {
        Thread thread = Thread.currentThread();
        try {
            // The fields are cleared one after the other. If the second fails after the first
            // succeeded, the ordinary thread locals stay cleared.
            for (String name : new String[] {"threadLocals", "inheritableThreadLocals"}) {
                Field field = Thread.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(thread, null);
            }
        } catch (Exception e) {
            // Any failure, such as a field the JVM will not open, is only logged, so callers never
            // get an exception from this method.
            LOG.warn("clearCurrentThreadLocals error: " + e);
        }
    }
}

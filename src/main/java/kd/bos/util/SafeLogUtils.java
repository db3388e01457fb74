/*
 * Static logging helpers that send messages through SLF4J loggers cached per class name. Any
 * exception or error thrown while logging is caught and handed to parseLogError, so it never
 * reaches the caller.
 */
package kd.bos.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeLogUtils {

    /**
     * The cache is keyed by fully qualified class name and is a concurrent map because the static
     * helpers can be called from many threads at once.
     */
    private static Map<String, Logger> logs = new ConcurrentHashMap<>(2);

    private static Logger getLog(Class<?> cla) {
        // computeIfAbsent creates each class's logger only on first use and returns the cached
        // instance after that.
        return logs.computeIfAbsent(cla.getName(), k -> LoggerFactory.getLogger(k));
    }

    public static void error(Class<?> cla, String message, Throwable t) {
        // Catching Error as well as Exception means even an Error raised inside the logger does
        // not propagate; warn, info and debug follow the same pattern.
        try {
            getLog(cla).error(message, t);
        } catch (Exception | Error e) {
            parseLogError(e);
        }
    }

    public static void warn(Class<?> cla, String message, Throwable t) {
        try {
            getLog(cla).warn(message, t);
        } catch (Exception | Error e) {
            parseLogError(e);
        }
    }

    public static void info(Class<?> cla, String message, Throwable t) {
        try {
            getLog(cla).info(message, t);
        } catch (Exception | Error e) {
            parseLogError(e);
        }
    }

    public static void info(Class<?> cla, String message) {
        try {
            getLog(cla).info(message);
        } catch (Exception | Error e) {
            parseLogError(e);
        }
    }

	public static void debug(Class<?> cla, String message, Throwable t) {
		try {
			getLog(cla).debug(message, t);
		} catch (Exception | Error e) {
			parseLogError(e);
		}
	}

        public static void none(Class<?> cla, String message, Throwable t) {
        }

    private static void parseLogError(Throwable e) {

    }

}

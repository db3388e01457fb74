/*
 * Reads settings from JVM system properties. getWithEnv uses the environment variable of the same
 * name only when no property is set.
 */
package kd.bos.util;

/**
 * Access to JVM system properties, falling back to the environment where asked.
 */
public class SystemProperties {

    public static String getProperty(String key, String def) {
        return System.getProperty(key, def);
    }

    /**
     * The system property, else the environment variable of that name, else null.
     */
    public static String getWithEnv(String key) {
        String value = System.getProperty(key);
        // A property set to "" still wins over the environment, because only null falls through.
        return value != null ? value : System.getenv(key);
    }
}

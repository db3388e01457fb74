/*
 * Reads boolean, integer and string settings straight from JVM system properties and substitutes
 * the caller's default when a key is unset.
 */
package kd.bos.util;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Reads typed settings from JVM system properties, with a default for an unset key.
 */
public class ConfigurationUtil {

    public static boolean getBoolean(String key, boolean def) {
        String value = System.getProperty(key);
        // Any set value other than "true" in some case parses as false, so "yes" gives false
        // rather than the default.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    /**
     * The default is also returned when the value is not a number.
     */
    public static int getInteger(String key, int def) {
        return NumberUtils.toInt(System.getProperty(key), def);
    }

    public static String getString(String key, String def) {
        return System.getProperty(key, def);
    }
}

package kd.bos.util;

/**
 * Reads typed settings from JVM system properties, with a default for an unset key.
 */
public class ConfigurationUtil {

    public static boolean getBoolean(String key, boolean def) {
        String value = System.getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value);
    }

    /**
     * The default is also returned when the value is not a number.
     */
    public static int getInteger(String key, int def) {
        String value = System.getProperty(key);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getString(String key, String def) {
        return System.getProperty(key, def);
    }
}

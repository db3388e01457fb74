/*
 * Thin entry to the platform's multi-language texts; every lookup passes to Resources.get
 * unchanged.
 */
package kd.bos.bundle;

/**
 * Multi-language texts of the platform, looked up by system type.
 */
public class BosRes {

    public static String get(String systemType, String resourceID, String description) {
        return Resources.get(systemType, resourceID, description);
    }
}

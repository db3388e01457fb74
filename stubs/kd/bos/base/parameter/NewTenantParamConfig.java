/*
 * Stand-in for the platform's new-tenant parameter defaults, which kd.bos.tenant.NewTenantParamUtils
 * finds by reflection. Test sources only: it answers from the values a caller puts in it.
 */
package kd.bos.base.parameter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NewTenantParamConfig {

    private static final Map<String, String> properties = new ConcurrentHashMap<>();
    private static final Set<String> clusterProperties = ConcurrentHashMap.newKeySet();

    /** Sets the new-tenant default of a key. */
    public static void put(String key, String value) {
        properties.put(key, value);
    }

    /** Marks a key as a cluster property. */
    public static void markCluster(String key) {
        clusterProperties.add(key);
    }

    public static String __getNewTenantProperty(String key) {
        return properties.get(key);
    }

    public static boolean __isClusterProperty(String key) {
        return clusterProperties.contains(key);
    }
}

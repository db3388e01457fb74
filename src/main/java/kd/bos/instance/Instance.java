/*
 * Reports the cluster name from the clusterName system property, or from the environment variable
 * of that name when the property is unset.
 */
package kd.bos.instance;

import kd.bos.util.SystemProperties;

/**
 * Facts about the running instance.
 */
public class Instance {

    /**
     * The setting clusterName, from a system property or the environment.
     */
    public static String getClusterName() {
        return SystemProperties.getWithEnv("clusterName");
    }
}

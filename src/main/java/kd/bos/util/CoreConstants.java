/*
 * Holds global context keys and monitoring root paths; the path constants are built once, at class
 * load, from the cluster name and a system property.
 */
package kd.bos.util;

import kd.bos.instance.Instance;

/**
 * 全局变量类
 */
public class CoreConstants {
    public static final String KEY_REQUESTCONTEXT_INFO = "rcinfo";

    public static final String KEY_ACTIONCONTEXT_INFO = "acinfo";

    public static final String KEY_LOGCONTEXT_TAGINFO = "lcinfo";

    public static final String KEY_APM_TRACEID = "apm.traceid";

    public static final String KEY_APM_TRACEID_STR = "apm.traceid.string";

    public static final String MC_IS_STARTED = "mc.isstarted";

    /**
     * For cluster "c1" and monitor.nodes.root.path "p" this yields "c1/runtime/monitor/nodes/p";
     * an empty property leaves the suffix off.
     */
    public static final String MONITORROOTPATH = Instance.getClusterName() + "/runtime/monitor/nodes" + (SystemProperties.getProperty("monitor.nodes.root.path", "").isEmpty() ? "" : "/" + SystemProperties.getProperty("monitor.nodes.root.path", ""));

    public static final String XNODE_MONITORROOTPATH = Instance.getClusterName() + "/runtime/monitor/xnodes";

}

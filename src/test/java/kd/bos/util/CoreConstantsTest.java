/*
 * Checks how CoreConstants.MONITORROOTPATH is built from clusterName and the optional
 * monitor.nodes.root.path segment.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CoreConstantsTest {

    @AfterEach
    void clearSettings() {
        System.clearProperty("clusterName");
        System.clearProperty("monitor.nodes.root.path");
    }

    /** MONITORROOTPATH is fixed when the class loads, so each case loads it afresh. */
    private static String monitorRootPath() throws Exception {
        URL classes = CoreConstants.class.getProtectionDomain().getCodeSource().getLocation();
        // This loader has no application parent and sees only the classes location, so it defines
        // CoreConstants anew and the static initializer reruns with the current properties.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, null)) {
            return (String) loader.loadClass(CoreConstants.class.getName()).getField("MONITORROOTPATH").get(null);
        }
    }

    @Test
    void monitorRootPathAddsTheConfiguredSegment() throws Exception {
        System.setProperty("clusterName", "c1");
        // clusterName c1 gives c1/runtime/monitor/nodes; setting the segment to grp then appends
        // /grp.
        assertEquals("c1/runtime/monitor/nodes", monitorRootPath());
        System.setProperty("monitor.nodes.root.path", "grp");
        assertEquals("c1/runtime/monitor/nodes/grp", monitorRootPath());
    }
}

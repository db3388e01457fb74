/*
 * Checks that Probe.touch in kd.bos.api raises the DB count kept by the kingscript cost probe by
 * exactly one, measured against the count read before the call.
 */
package kd.bos.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProbeTest {

    @Test
    void touchReachesTheScriptEngineProbe() {
        int before = kd.sdk.kingscript.monitor.cost.probe.Probe.count(Probe.ItemNames.DB);
        Probe.touch(Probe.ItemNames.DB);
        assertEquals(before + 1, kd.sdk.kingscript.monitor.cost.probe.Probe.count(Probe.ItemNames.DB));
    }
}

/*
 * Checks that RunningThreadManage records a thread between begin and end, reports it by name and
 * by id, and counts threads that have run longer than a threshold.
 */
package kd.bos.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RunningThreadManageTest {

    @Test
    void tracksRunningThreadsUntilTheyEnd() throws Exception {
        Thread current = Thread.currentThread();
        RunningThreadManage.begin();
        try {
            assertEquals(1, RunningThreadManage.runningCount());
            assertTrue(RunningThreadManage.getRunningThread().contains(current.getName() + ","));
            assertTrue(RunningThreadManage.getRunningThreadIds().contains(current.getId()));
            // The pause makes this thread's run time exceed a threshold of 0 but not one of 60.
            Thread.sleep(20);
            assertEquals(1, RunningThreadManage.longRunningCount(0));
            assertEquals(0, RunningThreadManage.longRunningCount(60));
        } finally {
            // Calling end in finally keeps a failed assertion from leaving this thread registered
            // for the next test.
            RunningThreadManage.end();
        }
        assertEquals(0, RunningThreadManage.runningCount());
    }

    @Test
    void aTerminatedThreadIsDroppedByTheLongRunningCount() throws Exception {
        // The worker calls begin but never end, so its entry outlives the thread.
        Thread worker = new Thread(RunningThreadManage::begin);
        worker.start();
        worker.join();
        assertEquals(1, RunningThreadManage.runningCount());
        // Called for its side effect: the scan drops the terminated worker, whatever count it
        // returns.
        RunningThreadManage.longRunningCount(60);
        assertEquals(0, RunningThreadManage.runningCount());
    }
}

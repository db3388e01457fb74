/*
 * Exercises ThreadLocals and ThreadLifeCycleManager. Locals made by ThreadLocals.create are
 * checked for their initial values, for being closed and emptied by release, and for being
 * released when the thread's life cycle ends. Tests that release state run on a fresh thread so
 * the JUnit thread's locals are untouched. The last test checks that listeners are started in
 * ascending order number, not in the order they were added.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;

import kd.bos.thread.ThreadLifeCycleListener;
import kd.bos.thread.ThreadLifeCycleManager;

class ThreadLocalsTest {

    /**
     * Records whether close ran, so a test can see that release closed the value it held.
     */
    static class Resource implements AutoCloseable {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    /** Runs body on a thread of its own, as a pool would run a task, and rethrows its failure. */
    private static void onNewThread(Runnable body) throws Exception {
        // get blocks until the body finishes and rethrows a failed assertion wrapped in
        // ExecutionException, so a failure on the other thread still fails the test.
        FutureTask<Void> task = new FutureTask<>(body, null);
        new Thread(task).start();
        task.get();
    }

    @Test
    void createGivesTheInitialValueOrTheSuppliersValue() {
        // Without an argument the initial value is null.
        assertNull(ThreadLocals.create().get());
        assertEquals("v", ThreadLocals.create("v").get());
        assertEquals("s", ThreadLocals.create(() -> "s").get());
    }

    @Test
    void releaseClosesValuesAndEmptiesTheLocals() throws Exception {
        onNewThread(() -> {
            ThreadLocal<Resource> local = ThreadLocals.create(Resource::new);
            Resource first = local.get();
            // After release the first value is closed, and the next get builds a new Resource
            // through the supplier.
            ThreadLocals.release();
            assertTrue(first.closed);
            assertNotSame(first, local.get());
        });
    }

    @Test
    void lifeCycleEndReleasesThroughTheRegisteredListener() throws Exception {
        onNewThread(() -> {
            ThreadLocal<Resource> local = ThreadLocals.create(Resource::new);
            ThreadLocal<String> plain = new ThreadLocal<>();
            Resource first = local.get();
            plain.set("kept until the end");
            // end reaches ThreadLocals through a listener it registered. The assert on plain shows
            // that even a local not made by ThreadLocals is emptied.
            ThreadLifeCycleManager.end();
            assertTrue(first.closed);
            assertNull(plain.get());
        });
    }

    @Test
    void listenersRunLowestOrderFirst() {
        List<String> calls = new ArrayList<>();
        // Registered with the higher number first, so the expected order can only come from the
        // order numbers.
        ThreadLifeCycleManager.addListener(listener("late", calls), 20);
        ThreadLifeCycleManager.addListener(listener("early", calls), 10);
        ThreadLifeCycleManager.start();
        assertEquals("[early start, late start]", calls.toString());
    }

    private static ThreadLifeCycleListener listener(String name, List<String> calls) {
        return new ThreadLifeCycleListener() {
            @Override
            public void start() {
                calls.add(name + " start");
            }

            @Override
            public void end() {
                calls.add(name + " end");
            }
        };
    }
}

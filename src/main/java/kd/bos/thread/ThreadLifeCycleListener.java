/*
 * Callback pair invoked as each unit of work starts and ends on a thread.
 */
package kd.bos.thread;

/**
 * Told when a thread's unit of work starts and ends.
 */
public interface ThreadLifeCycleListener {

    void start();

    void end();
}

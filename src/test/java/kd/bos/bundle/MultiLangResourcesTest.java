/*
 * Tests three things: multi-language lookup through MultiLangEnumBridge, app names and constants
 * through PropertiesUtil, and the first load of constant.properties. The load cases run
 * PropertiesUtil inside a private class loader, so its static state starts fresh each time. That
 * loader also intercepts resource lookups, making the first read of constant.properties fail or
 * stall.
 */
package kd.bos.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import kd.bos.bundle.util.MultiLangEnumBridge;
import kd.bos.util.PropertiesUtil;

class MultiLangResourcesTest {

    @Test
    void loadKDStringReadsTheBundleOrFallsBackToTheDescription() {
        // A bridge built from a description alone returns that description unchanged.
        assertEquals("plain", new MultiLangEnumBridge("plain").loadKDString());
        // The text stored under BOS in the appid bundle replaces the description. A missing key or
        // a missing bundle falls back to the description.
        assertEquals("Basic Platform", new MultiLangEnumBridge("fallback", "BOS", "appid").loadKDString());
        assertEquals("fallback", new MultiLangEnumBridge("fallback", "NOPE", "appid").loadKDString());
        assertEquals("fallback", new MultiLangEnumBridge("fallback", "BOS", "nosuchbundle").loadKDString());
    }

    @Test
    void appIdNameIsLookedUpUpperCased() {
        // Lower-case bos finds the same name that BOS does; an empty id gives an empty string.
        assertEquals("Basic Platform", PropertiesUtil.getAppIdName("bos"));
        assertEquals("", PropertiesUtil.getAppIdName(""));
    }

    @Test
    void constantIsReadFromTheCallersConstantProperties() {
        assertEquals("10", PropertiesUtil.getConstant("upload.max"));
    }

    @Test
    void constantLoadIsRetriedAfterAFailureAndAwaitedByConcurrentCallers() throws Exception {
        // First case: the first lookup of constant.properties returns null, so getConstant fails.
        // Reflection wraps that failure in InvocationTargetException.
        FirstUseLoader failing = new FirstUseLoader(true);
        InvocationTargetException failed = assertThrows(InvocationTargetException.class, () -> failing.getConstant("upload.max"));
        assertEquals("can't found constant.properties", failed.getCause().getMessage());
        // A second call on the same loaded class succeeds, so a failed load is not kept as the
        // final result.
        assertEquals("10", failing.getConstant("upload.max"));

        // Second case: the worker thread starts the load, which then sleeps. The main thread waits
        // on the latch until the load is under way, then asks for the constant itself.
        FirstUseLoader slow = new FirstUseLoader(false);
        Thread first = new Thread(() -> {
            try {
                slow.getConstant("upload.max");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        first.start();
        slow.loading.await();
        // The second caller must get 10 even though the first load is still sleeping.
        assertEquals("10", slow.getConstant("upload.max"));
        first.join();
    }

    /** Holds its own PropertiesUtil, so each case sees its first use; the first read of constant.properties fails or is slow. */
    private static final class FirstUseLoader extends URLClassLoader {

        private final boolean failFirst;
        /**
         * Released at the first lookup of constant.properties, which tells the main thread that
         * the load has begun.
         */
        private final CountDownLatch loading = new CountDownLatch(1);
        /**
         * Counts lookups of constant.properties; only the one that sees 0 is failed or delayed.
         */
        private final AtomicInteger reads = new AtomicInteger();

        FirstUseLoader(boolean failFirst) {
            // Searches only the location PropertiesUtil was loaded from; the test's own loader is
            // the parent for every other class.
            super(new URL[] {PropertiesUtil.class.getProtectionDomain().getCodeSource().getLocation()},
                    MultiLangResourcesTest.class.getClassLoader());
            this.failFirst = failFirst;
        }

        String getConstant(String key) throws Exception {
            Method getConstant = loadClass(PropertiesUtil.class.getName()).getMethod("getConstant", String.class);
            return (String) getConstant.invoke(null, key);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Every class but PropertiesUtil comes from the parent as usual. PropertiesUtil is
            // defined here and never delegated, so this loader holds its own copy with fresh
            // static state.
            if (!name.equals(PropertiesUtil.class.getName())) {
                return super.loadClass(name, resolve);
            }
            // The lock and findLoadedClass make repeated or concurrent requests get the one class
            // already defined. Defining it twice would throw LinkageError.
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : findClass(name);
            }
        }

        @Override
        public URL getResource(String name) {
            // getAndIncrement makes only the very first lookup special, even when two threads ask
            // at the same moment.
            if (name.endsWith("constant.properties") && reads.getAndIncrement() == 0) {
                loading.countDown();
                if (failFirst) {
                    // A null URL makes the file look missing, which produces the failure message
                    // checked above.
                    return null;
                }
                try {
                    // The pause holds the first load open long enough for the main thread's call
                    // to overlap it.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return super.getResource(name);
        }
    }
}

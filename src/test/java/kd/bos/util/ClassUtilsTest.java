/*
 * Checks that ClassUtils.forName loads ordinary JDK classes but refuses names under kd.bos, and
 * certain other names, with a RuntimeException.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ClassUtilsTest {

    @Test
    void forNameLoadsAnAllowedClass() throws Exception {
        assertEquals(java.util.ArrayList.class, ClassUtils.forName("java.util.ArrayList"));
        assertEquals(System.class, ClassUtils.forName("java.lang.System"));
        // A missing class outside the refused names still surfaces as ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> ClassUtils.forName("java.util.NoSuchThing"));
    }

    @Test
    void forNameRefusesBlockedPackagesBeforeLoading() {
        // a missing class in a blocked package is refused, not looked up
        RuntimeException refused = assertThrows(RuntimeException.class, () -> ClassUtils.forName("kd.bos.NoSuchThing"));
        // The message is a fixed prefix followed by the requested name.
        assertEquals("Unsupported Class.forName class! className=kd.bos.NoSuchThing", refused.getMessage());
        assertThrows(RuntimeException.class, () -> ClassUtils.forName("kd.bos.util.DisCardUtil"));
        // A nested name under java.lang.System gets a RuntimeException, not
        // ClassNotFoundException.
        assertThrows(RuntimeException.class, () -> ClassUtils.forName("java.lang.System.Inner"));
    }
}

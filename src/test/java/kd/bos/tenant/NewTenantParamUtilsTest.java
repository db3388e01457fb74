/*
 * Tests tenant-scoped property lookup. A key is tried with the current tenant id as a prefix, then
 * as a plain system property, then against the defaults in NewTenantParamConfig. Every test runs
 * as tenant t1.
 */
package kd.bos.tenant;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.parameter.NewTenantParamConfig;
import kd.bos.context.RequestContext;
import kd.bos.util.TenantConfigurationUtils;

class NewTenantParamUtilsTest {

    @BeforeEach
    void enterTenant() {
        RequestContext.getOrCreate().setTenantId("t1");
    }

    @AfterEach
    void clearSettings() {
        // Resets the tenant id and clears every key any test may set, so no test sees another's
        // values.
        RequestContext.getOrCreate().setTenantId(null);
        for (String key : new String[] {"t1_a.b", "a.b", "t1_skin-blue.css", "skin-blue.css", "skin-%d.css", "t1_cluster.key", "cluster.key", "t1_n"}) {
            System.clearProperty(key);
        }
    }

    @Test
    void tenantPropertyIsPrefixedWithTheCurrentTenant() {
        // For tenant t1 the key read is t1_ followed by the key.
        System.setProperty("t1_a.b", "tenant");
        assertEquals("tenant", TenantConfigurationUtils.getProperty("a.b"));
        // An unset key falls back to the given default.
        assertEquals("def", TenantConfigurationUtils.getProperty("x.y", "def"));
    }

    @Test
    void propertyIsLookedUpInTenantSystemAndNewTenantLayers() {
        // Trace of the lookup order: with nothing set the result is def; a NewTenantParamConfig
        // entry is used next; a plain system property beats it; the t1_ property beats all three.
        assertEquals("def", NewTenantParamUtils.getProperty("a.b", "def"));
        NewTenantParamConfig.put("a.b", "new-tenant");
        assertEquals("new-tenant", NewTenantParamUtils.getProperty("a.b"));
        System.setProperty("a.b", "system");
        assertEquals("system", NewTenantParamUtils.getProperty("a.b"));
        System.setProperty("t1_a.b", "tenant");
        assertEquals("tenant", NewTenantParamUtils.getProperty("a.b"));
    }

    @Test
    void clusterPropertySkipsTheTenantLayer() {
        // A key marked as cluster-wide ignores t1_cluster.key and reads the plain property.
        NewTenantParamConfig.markCluster("cluster.key");
        System.setProperty("t1_cluster.key", "tenant");
        System.setProperty("cluster.key", "system");
        assertEquals("system", NewTenantParamUtils.getProperty("cluster.key"));
    }

    @Test
    void formattedKeyIsUsedForTenantAndSystemButNotForNewTenantDefaults() {
        NewTenantParamConfig.put("skin-%s.css", "default.css");
        // With no property set, the default registered under the pattern itself is used, not one
        // under skin-blue.css.
        assertEquals("default.css", NewTenantParamUtils.getFormatProperty("skin-%s.css", null, "blue"));
        System.setProperty("skin-blue.css", "blue.css");
        // Formatting skin-%s.css with blue gives skin-blue.css, which is now found as a system
        // property.
        assertEquals("blue.css", NewTenantParamUtils.getFormatProperty("skin-%s.css", null, "blue"));
        // a pattern that does not fit its arguments is looked up unformatted
        System.setProperty("skin-%d.css", "raw.css");
        assertEquals("raw.css", NewTenantParamUtils.getFormatProperty("skin-%d.css", null, "blue"));
    }

    @Test
    void numbersAreDecodedOrFallBackToTheDefault() {
        assertEquals(5, NewTenantParamUtils.getInteger("n", 5));
        assertEquals(5L, NewTenantParamUtils.getLong("n", 5L));
        // 0x10 is decoded as hexadecimal, giving 16 as both int and long.
        System.setProperty("t1_n", "0x10");
        assertEquals(16, NewTenantParamUtils.getInteger("n", 5));
        assertEquals(16L, NewTenantParamUtils.getLong("n", 5L));
        // Pattern %s with argument n forms the key n, so the t1_n value applies.
        assertEquals(16, NewTenantParamUtils.getFormatInteger("%s", 5, "n"));
        System.setProperty("t1_n", "ten");
        // A value that is not a number falls back to the default instead of throwing.
        assertEquals(5, NewTenantParamUtils.getInteger("n", 5));
        assertEquals(5L, NewTenantParamUtils.getLong("n", 5L));
        assertEquals(5, NewTenantParamUtils.getFormatInteger("%s", 5, "n"));
    }
}

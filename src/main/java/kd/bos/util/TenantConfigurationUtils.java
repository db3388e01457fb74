/*
 * Reads tenant-scoped settings from JVM system properties by prefixing each key with the current
 * tenant id. The tenant id comes reflectively from kd.bos.context.RequestContext, whose
 * getOrCreate and getTenantId methods are looked up once when the class loads.
 */
package kd.bos.util;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantConfigurationUtils {

    private static final Logger log = LoggerFactory.getLogger(TenantConfigurationUtils.class);
    private static Method getOrCreateRequestContext;
    private static Method getTenantId;
    private static final String EMPTY_STR = "";
    private static final String UNDERLINE = "_";

    static {
        // If the lookup fails, only a warning is logged and the Method fields stay null, so every
        // later getTenantId call ends in its catch branch and returns EMPTY_STR.
        try {
            Class<?> cls = Class.forName("kd.bos.context.RequestContext");
            getTenantId = cls.getMethod("getTenantId");
            getOrCreateRequestContext = cls.getMethod("getOrCreate");
        } catch (Exception e) {
            log.warn("TenantConfigurationUtils static error.", e);
        }
    }

    /**
     * 获取当前租户的配置
     *
     * @param key 配置的key
     * @return 配置的值
     */
    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    /**
     * 获取当前租户的配置
     *
     * @param key 配置的key
     * @param def 空时默认值
     * @return 配置的值
     */
    public static String getProperty(String key, String def) {
        String tenantId = getTenantId();
        // Example: tenant id "t1" and key "cache.size" read the system property "t1_cache.size",
        // and def is returned when that property is unset.
        return System.getProperty(tenantId + UNDERLINE + key, def);
    }

    private static String getTenantId() {
        try {
            // getOrCreate is static, hence the null receiver; any reflective failure returns
            // EMPTY_STR instead of throwing.
            return (String) getTenantId.invoke(getOrCreateRequestContext.invoke(null));
        } catch (Exception e) {
            return EMPTY_STR;
        }
    }

}

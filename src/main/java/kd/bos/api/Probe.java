/*
 * Forwards cost-monitoring touch calls to a KingScript probe class found by reflection. The static
 * block runs once. If the kingscript.service.enable property allows it, the block looks up
 * touch(String) and wraps it in a CallTouch lambda. If that lookup fails, the field stays null and
 * touch does nothing. ItemNames holds the item strings that callers pass.
 */
package kd.bos.api;

import java.lang.reflect.Method;
import java.util.function.Supplier;

import kd.bos.util.DisCardUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * KingScript 耗时监控探针，通过反射转发到 KingScript 的探针实现
 */
public final class Probe {
    private static CallTouch touch;
    private static final String KINGSCRIPT_ENABLE = "kingscript.service.enable";

    static {
        if (isKingScriptEnable()) {
            try {
                Class<?> cls = Class.forName("kd.sdk.kingscript.monitor.cost.probe.Probe");
                Method method = cls.getMethod("touch", String.class);
                // A null target works only if the reflected touch method is static.
                touch = (item) -> {
                    try {
                        method.invoke(null, item);
                    } catch (Throwable throwable) {
                        // Unchecked exceptions pass through unchanged. Anything else is wrapped in
                        // a RuntimeException, including the InvocationTargetException that carries
                        // an exception thrown inside the probe.
                        if (throwable instanceof RuntimeException) {
                            throw ((RuntimeException) throwable);
                        }
                        throw new RuntimeException(throwable);
                    }
                };
            } catch (Exception e) {
                DisCardUtil.discard();
            }
        }
    }
    /**
     * 是否启用KingScript，默认为true
     */
    private static boolean isKingScriptEnable() {
        return getPropertyOrReturnTrue(() -> System.getProperty(KINGSCRIPT_ENABLE));
    }

    /**
     * 配置不为空时按boolean解析返回，否则返回true
     *
     * @param inputSupplier 变量提供器
     */
    private static boolean getPropertyOrReturnTrue(Supplier<String> inputSupplier) {
        String input = inputSupplier.get();
        // Only a case-insensitive "true" gives true, so "yes" or "1" disable the probe, while an
        // unset or blank property enables it.
        if (StringUtils.isNotBlank(input)) {
            return Boolean.parseBoolean(input);
        }
        return true;
    }

    public static void touch(String item) {
        if (touch != null) {
            touch.call(item);
        }
    }

    private interface CallTouch {
        void call(String item);
    }

    public interface ItemNames {
        String DB = "db";
        String REDIS = "redis";
        String DLOCK = "dlock";
        String HTTP = "http";
        String RPC = "rpc";
        String THREAD_POOL = "threadpool";
    }
}

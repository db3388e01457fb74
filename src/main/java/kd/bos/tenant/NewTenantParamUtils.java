/*
 * Resolves a configuration value by key through a fixed chain: tenant configuration (skipped when
 * the key is flagged as a cluster property), then JVM system properties, then a reflectively
 * loaded NewTenantParamConfig, and finally the caller's default. The typed getters parse the
 * resolved string with Integer.decode or Long.decode and fall back to the default when the value
 * is absent or unparsable. Both reflected Method handles are looked up once in the static
 * initializer and shared by every call.
 */
package kd.bos.tenant;

import java.lang.reflect.Method;

import kd.bos.util.TenantConfigurationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewTenantParamUtils {
    
    private static final Logger log = LoggerFactory.getLogger(TenantConfigurationUtils.class);

    /**
     * Stays null if the static lookup fails; later invocations then throw NullPointerException,
     * which is caught, logged, and treated as "no value" or "not a cluster property".
     */
    private static Method getNewTenantPropertyMethod;
    private static Method isClusterPropertyMethod;

    static {
        try {
            Class<?> cls = Class.forName("kd.bos.base.parameter.NewTenantParamConfig");
            getNewTenantPropertyMethod= cls.getMethod("__getNewTenantProperty", String.class);
            isClusterPropertyMethod= cls.getMethod("__isClusterProperty", String.class);
        } catch (Exception e) {
            log.error("NewTenantParamUtils static error.", e);
        }
    }
    
    public static Long getLong(String key, long defaultVal){
    	// Passing null selects the private Long overload, because null cannot bind to a primitive
    	// long; unboxing into defaultVal happens only after that returns null.
    	Long result = getLong(key, null);
        return result==null ? defaultVal : result;
    }
    
    /**
     * For example, formatKey "skin-%s.css" with "blue" looks up "skin-blue.css"; a value "0x10"
     * decodes to 16, while "abc" or a missing value yields defaultVal.
     */
    public static Integer getFormatInteger(String formatKey,
			int defaultVal, String... replaceStrArr) {
		String v = null;
		try {
			v = getFormatProperty(formatKey,null,replaceStrArr);
		} catch (IllegalArgumentException | NullPointerException e) {
			// 如果参数key非法，或剩余参数非法，返回默认值
		}
		if (v != null) {
			try {
				return Integer.decode(v);
			} catch (NumberFormatException e) {
				// 值非法，返回默认值
			}
		}
		return defaultVal;
	}

    public static Integer getInteger(String key, int defaultVal){
    	// Same overload trick as getLong: null routes to the private Integer variant.
    	Integer result = getInteger(key, null);
        return result==null ? defaultVal : result;
    }
    
    /**
     * 根据系统参数key获取系统参数值
     *
     * @param key
     *            参数key
     * @return 如果系统参数值存在，则返回系统参数值字符串；如果系统参数值不存在时，则返回null
     */
    public static String getProperty(String key) {
        return getProperty(key, null);
    }
    
    /**
     * 根据系统参数key获取系统参数值
     *
     * @param key
     *            参数key
     * @param defaultValue
     *            默认值。
     * @return 如果系统参数存在，则返回系统参数值字符串；如果系统参数值不存在时，则返回指定默认值
     */
    public static String getProperty(String key, String defaultValue) {
    	return getFormatProperty(key,defaultValue);
    }
    
    /**
     * 按格式替换占位符并根据系统参数key获取系统参数值
     *
     * @param formatKey
     *            含有占位符的key，示例：skin-%s.css
     * @param defaultValue
     *            默认值。
     * @param replaceStrArr
     *            替换占位符的字符串数组，替换示例：blue
     * @return 如果系统参数值存在，则返回系统参数值字符串；如果系统参数值不存在时，则返回指定默认值
     */
    public static String getFormatProperty(String formatKey, String defaultValue,
			String... replaceStrArr) {
    	String pValue = null;
    	// Only the tenant-configuration and system-property lookups use the formatted key; the
    	// cluster check and the NewTenantParamConfig fallback receive the raw formatKey.
    	String key = formatKey(formatKey, replaceStrArr);
    	// Order sets precedence, so a tenant value hides a system property with the same key, and
    	// the reflective fallback is consulted only when both are null.
    	if (!isClusterProperty(formatKey)) {
    		pValue = TenantConfigurationUtils.getProperty(key);
    	}
    	if (pValue == null) {
    		pValue = System.getProperty(key);
    	}
    	if (pValue == null) {
    		pValue = getNewTenantProperty(formatKey);
    	}
    	return pValue == null ? defaultValue : pValue;
    }
   
    /**
     * 根据系统参数key获取系统参数(Integer)值
     *
     * @param nm
     *            参数key
     * @param val
     *            默认值。
     * @return 如果系统参数值存在，则返回系统参数值转换后的Integer，如果系统参数值不存在，转换失败或做了溢出操作，则返回指定默认值
     */
    private static Integer getInteger(String nm, Integer val) {
        String v = null;
        try {
            v = getProperty(nm);
        } catch (IllegalArgumentException| NullPointerException e) {
            // 如果参数key非法，或剩余参数非法，返回默认值
        }
        if (v != null) {
            try {
                // Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so "010"
                // becomes 8.
                return Integer.decode(v);
            } catch (NumberFormatException e) {
                // 值非法，返回默认值
                return val;
            }
        }
        return val;
    }
    
    private static Long getLong(String nm, Long val) {
        String v = null;
        try {
            v = getProperty(nm);
        } catch (IllegalArgumentException| NullPointerException e) {
        }
        if (v != null) {
            try {
                return Long.decode(v);
            } catch (NumberFormatException e) {
                return val;
            }
        }
        return val;
    }
    
    /**
     * 对key按格式替换占位符
     *
     * @param key
     *            含有占位符的key，示例：skin-%s.css，
     * @param args
     *            替换占位符的字符串数组，替换示例：blue
     * @return 按格式替换占位符后的key，替换示例，skin-blue.css
     */  
  	private static String formatKey(String key, String... args) {
		// With no arguments the key is returned untouched, so a literal "%s" in it is never
		// interpreted.
		if (args == null || args.length == 0) {
			return key;
		}
		try {
			// Any formatting failure, such as too few arguments for the placeholders, falls back
			// to the unformatted key instead of propagating.
			return String.format(key, args);
		} catch (Exception ignored) {
			// 参数非法
			return key;
		}
  	}

  	/**
  	 * 反射调用NewTenantParamConfig.__getNewTenantProperty
  	 */
	private static String getNewTenantProperty(String key) {
		try {
			// Any reflective failure is logged and reported as null, so the chain simply ends at
			// the default value.
			return (String) getNewTenantPropertyMethod.invoke(String.class, key);
		} catch (Exception e) {
			log.error("invoke  NewTenantParamConfig.__getNewTenantProperty error.", e);
		}
		return null;
	}
  	
  	/**
  	 * 反射调用NewTenantParamConfig.__isClusterProperty
  	 */
	private static boolean isClusterProperty(String key) {
		try {
			return (boolean) isClusterPropertyMethod.invoke(String.class, key);
		} catch (Exception e) {
			log.error("invoke  NewTenantParamConfig.__isClusterProperty error.", e);
		}
		return false;
	}
}

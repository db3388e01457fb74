/*
 * Serves values from a bundled constant.properties resource, loaded into a static map on first
 * use. It also looks up an application's display name through the resource bundle, returning an
 * empty string on any failure.
 */
package kd.bos.util;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import kd.bos.bundle.Resources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtil {

	private static Map<String, String> constants = new HashMap<String, String>();
	private static boolean initConstant = false;

	private static Logger LOG = LoggerFactory.getLogger(PropertiesUtil.class);

	private static final String PROJECT_NAME = "appid";

	/**
	 * Synchronized to guard the lazy load. A failed load leaves initConstant false, so the next
	 * call tries again, and an unknown key returns null.
	 */
	public static synchronized String getConstant(String key) {
		try {
			if (!initConstant) {
				Properties properties = new Properties();
				// If the resource is absent the stream is null and load throws, which surfaces as
				// the RuntimeException below.
				try (InputStream inputStream = PropertiesUtil.class.getResourceAsStream("/resources/constant.properties")) {
					properties.load(inputStream);
					Enumeration<?> enumeration = properties.propertyNames();
					while (enumeration.hasMoreElements()) {
						String name = (String)enumeration.nextElement();
						String value = properties.getProperty(name);
						constants.put(name, value);
					}
				}
				initConstant = true;
			}
			return constants.get(key);
		} catch (Exception ex) {
			throw new RuntimeException("can't found constant.properties");
		}
	}

	public static String getAppIdName(String appId) {
		try {
			// Upper-casing with Locale.ENGLISH keeps the lookup key independent of the JVM's
			// default locale.
			return StringUtils.isEmpty(appId) ? "" :
					Resources.get(PROJECT_NAME, appId.toUpperCase(Locale.ENGLISH), "AppIdName");
		} catch (Exception e) {
			// Any lookup failure is logged and turned into an empty name rather than propagated.
			LOG.warn("PropertiesUtil getAppIdName exception", e);
			return "";
		}

	}

}

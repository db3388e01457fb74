package kd.bos.bundle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.bundle.util.MultiLangEnumBridge;
import kd.bos.util.PropertiesUtil;

class MultiLangResourcesTest {

    @Test
    void loadKDStringReadsTheBundleOrFallsBackToTheDescription() {
        assertEquals("plain", new MultiLangEnumBridge("plain").loadKDString());
        assertEquals("Basic Platform", new MultiLangEnumBridge("fallback", "BOS", "appid").loadKDString());
        assertEquals("fallback", new MultiLangEnumBridge("fallback", "NOPE", "appid").loadKDString());
        assertEquals("fallback", new MultiLangEnumBridge("fallback", "BOS", "nosuchbundle").loadKDString());
    }

    @Test
    void appIdNameIsLookedUpUpperCased() {
        assertEquals("Basic Platform", PropertiesUtil.getAppIdName("bos"));
        assertEquals("", PropertiesUtil.getAppIdName(""));
    }

    @Test
    void constantIsReadFromTheCallersConstantProperties() {
        assertEquals("10", PropertiesUtil.getConstant("upload.max"));
    }
}

/*
 * Checks RevProxyUtil against one fixed request: host t1.app.example.com, context /ctx, and header
 * tenantAlias=acme. Its behaviour is switched through three JVM-wide system properties, which
 * every test clears afterwards. The asserts pin down three things: where the tenant code comes
 * from for each configured type, how the URL template gets the code and a trailing slash, and how
 * the small slash and query-separator helpers treat edge cases.
 */
package kd.bos.util;

import static kd.bos.util.Requests.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RevProxyUtilTest {

    /**
     * The remote address is null. The assertions below show this host yields "app" as subdomain
     * and "example" as domain.
     */
    private final HttpServletRequest request =
            request("t1.app.example.com", "/ctx", null, "tenantAlias", "acme");

    @AfterEach
    void clearSettings() {
        // System properties outlive the test, so without this a type or URL set here would change
        // the results of the next test.
        System.clearProperty(RevProxyUtil.TENANT_CODE_TYPE_KEY);
        System.clearProperty(RevProxyUtil.DOMAINTENANTCODE);
        System.clearProperty(RevProxyUtil.DOMAINURL);
    }

    private String tenantCodeBy(String type) {
        System.setProperty(RevProxyUtil.TENANT_CODE_TYPE_KEY, type);
        return RevProxyUtil.getTenantCode(request);
    }

    @Test
    void tenantCodeComesFromTheConfiguredSource() {
        // With nothing configured the code is an empty string, not null.
        assertEquals("", RevProxyUtil.getTenantCode(request));
        System.setProperty(RevProxyUtil.DOMAINTENANTCODE, "cfg");
        assertEquals("cfg", RevProxyUtil.getTenantId(request));
        // A type that is not recognised falls back to the configured domain tenant code "cfg".
        assertEquals("cfg", tenantCodeBy("unknown"));
        // Upper case "HEADER" here and lower case "header" below both pick the header, so the type
        // is matched regardless of case.
        assertEquals("acme", tenantCodeBy("HEADER"));
        // The context type gives the context path unchanged, leading slash included.
        assertEquals("/ctx", tenantCodeBy("context"));
        assertEquals("app", tenantCodeBy("subdomain"));
        assertEquals("example", tenantCodeBy("domain"));
    }

    @Test
    void urlContextPathReplacesTheTenantCode() {
        System.setProperty(RevProxyUtil.TENANT_CODE_TYPE_KEY, "header");
        // Without a DOMAINURL there is no URL at all, even though a tenant code is available.
        assertNull(RevProxyUtil.getURLContextPath(request));
        System.setProperty(RevProxyUtil.DOMAINURL, "https://{tenantCode}.example.com/ierp");
        // {tenantCode} becomes the header value "acme" and a trailing slash is appended.
        assertEquals("https://acme.example.com/ierp/", RevProxyUtil.getURLContextPath(request));
        // The clientDomain header is used instead of the DOMAINURL property. The "$1" in the alias
        // checks that the value is inserted literally, since String.replaceAll would read $1 as a
        // group reference.
        HttpServletRequest fromClient = request("x", "", null, "tenantAlias", "a$1", "clientDomain", "http://c/{tenantCode}/");
        assertEquals("http://c/a$1/", RevProxyUtil.getURLContextPath(fromClient));
    }

    @Test
    void slashAndParameterHelpers() {
        // The input is trimmed before the slash check, and a slash is added only when one is
        // missing.
        assertEquals("http://a/", RevProxyUtil.addSlash(" http://a "));
        assertEquals("http://a/", RevProxyUtil.addSlash("http://a/"));
        assertNull(RevProxyUtil.addSlash(null));
        assertEquals("http://a", RevProxyUtil.removeSlash("http://a/ "));
        assertEquals("http://a", RevProxyUtil.removeSlash("http://a"));
        // "?" starts a query, "&" extends one already present, and an empty URL gets no separator.
        assertEquals("?", RevProxyUtil.getHttpParamCollectFlag("http://a"));
        assertEquals("&", RevProxyUtil.getHttpParamCollectFlag("http://a?x=1"));
        assertEquals("", RevProxyUtil.getHttpParamCollectFlag(""));
    }
}

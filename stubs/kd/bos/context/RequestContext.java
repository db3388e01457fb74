/*
 * Stand-in for the platform's request context, which kd.bos.util.TenantConfigurationUtils finds by
 * reflection. Test sources only: one context per thread, holding the tenant id.
 */
package kd.bos.context;

public class RequestContext {

    private static final ThreadLocal<RequestContext> current = ThreadLocal.withInitial(RequestContext::new);

    private String tenantId;

    /** The current thread's context, made on first use. */
    public static RequestContext getOrCreate() {
        return current.get();
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}

/*
 * Names the five possible sources of a tenant code and maps a setting string onto one of them,
 * defaulting to config.
 */
package kd.bos.tenant.enums;

/**
 * Where the tenant code of a request is taken from (setting tenant.code.type).
 */
public enum TenantConfigTypeEnum {
    config, header, context, subdomain, domain;

    /**
     * The constant of that name in any case; config when the value is null, blank or unknown.
     */
    public static TenantConfigTypeEnum getTenantConfigTypeByString(String value) {
        // Matching ignores case, so "Header" gives header. A null value matches nothing, because
        // equalsIgnoreCase(null) is false.
        for (TenantConfigTypeEnum type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return config;
    }
}

/*
 * Holds a description with an optional resource ID and system type, and turns them into display
 * text through loadKDString. The setters let the three values be filled in after construction, for
 * example after the no-argument constructor.
 */
package kd.bos.bundle.util;

import java.util.Objects;

import kd.bos.bundle.BosRes;

public class MultiLangEnumBridge {
    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description) {
        this.description = description;
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String loadKDString() {
        // The description is returned as it is only when resourceID and systemType are both null
        // and description is set. Any other mix, including all three null, goes to BosRes.get with
        // all three values.
        if (Objects.isNull(systemType) && Objects.isNull(resourceID) && Objects.nonNull(description)) {
            return description;
        }
        return BosRes.get(systemType, resourceID, description);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourceID() {
        return resourceID;
    }

    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}

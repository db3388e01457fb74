/*
 * Immutable holder of one user-log service reply: the three fields are set once in the constructor
 * and only read through getters afterwards.
 */
package kd.bos.cloudplatformApi;

import java.util.Map;

/**
 * The user-log service's reply: an error code, its description and the returned data.
 */
public class ApiResult {

    private final Integer errcode;
    private final String description;
    /**
     * The map is kept by reference, so later changes the caller makes to it show through getData.
     */
    private final Map<String, Object> data;

    public ApiResult(Integer errcode, String description, Map<String, Object> data) {
        this.errcode = errcode;
        this.description = description;
        this.data = data;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, Object> getData() {
        return data;
    }
}

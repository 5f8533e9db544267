/*
 * Stand-in for the sibling tax app's engine response.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.Map;

/**
 * Built only through success or fail; no getters read its fields.
 */
public class EngineResponse {

    private final boolean success;
    private final String message;
    private final Map<String, Object> data;

    private EngineResponse(boolean success, String message, Map<String, Object> data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public static EngineResponse success(String message, Map<String, Object> data) {
        return new EngineResponse(true, message, data);
    }

    public static EngineResponse fail(String message, Map<String, Object> data) {
        return new EngineResponse(false, message, data);
    }
}

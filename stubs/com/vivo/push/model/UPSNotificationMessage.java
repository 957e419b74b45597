/*
 * Stand-in for the vivo push SDK (com.vivo.push): a notification message and its custom params.
 */
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the custom params are kept; vivo's message also carries a title and content.
 */
public class UPSNotificationMessage {
    private Map<String, String> params = new HashMap<>();

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{params=" + params + "}";
    }
}

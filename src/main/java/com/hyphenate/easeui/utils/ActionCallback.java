package com.hyphenate.easeui.utils;

/**
 * Receives the response; CuHttp passes null when a 200 arrives through the error path.
 */
public interface ActionCallback<JSONObject> {
    public void ok(JSONObject result);
}

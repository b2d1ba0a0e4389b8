package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

/** Stand-in for the Flutter engine's MethodCall (no Flutter engine on this machine). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key of map or JSON arguments, else null. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        // Flutter throws ClassCastException here for other non-null arguments.
        return null;
    }
}

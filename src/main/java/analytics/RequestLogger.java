/*
 * Holds the switch and intercepted types that NetConfigLoader sets, and reports each request phase
 * as a network_request event through AnalyticsTracker.onEvent. Every event carries uuid, dns and
 * request_status, plus bizid when a type is given; the phase methods add code, params, result or
 * timeout. The phase methods do not check the switch themselves; isEnabled(type) is the test for
 * whether a type is logged.
 */
package analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the network events of intercepted request types into "network_request" analytics events.
 * Its switch and types come from online config through NetConfigLoader.
 */
public class RequestLogger {
    private static final RequestLogger instance = new RequestLogger();
    /**
     * Off until configure runs. It is volatile so that a refresh on one thread is seen by request
     * threads.
     */
    private volatile boolean enabled = false;
    private volatile List<String> interceptTypes = new ArrayList<>();

    public static RequestLogger getInstance() {
        return instance;
    }

    public void configure(boolean enabled, List<String> types) {
        this.enabled = enabled;
        // Copies the types, so later changes to the caller's list do not affect interception; a
        // null list throws NullPointerException.
        this.interceptTypes = new ArrayList<>(types);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isEnabled(String type) {
        // True only when logging is on and the type is listed: with types [remotecfg], remotecfg
        // is intercepted and cdn is not.
        return enabled && interceptTypes.contains(type);
    }

    public List<String> getInterceptTypes() {
        return interceptTypes;
    }

    public void onStart(String requestId, String dns, String type) {
        AnalyticsTracker.onEvent("network_request", event(requestId, dns, type, "start"));
    }

    public void onSuccess(String requestId, String dns, String type, int resultCode) {
        HashMap<String, Object> event = event(requestId, dns, type, "success");
        event.put("code", resultCode);
        AnalyticsTracker.onEvent("network_request", event);
    }

    public void onFail(String requestId, String dns, String type, String params, int errorCode) {
        HashMap<String, Object> event = event(requestId, dns, type, "fail");
        event.put("code", errorCode);
        event.put("params", params);
        AnalyticsTracker.onEvent("network_request", event);
    }

    public void onCodeFail(String requestId, String dns, String type, String params, String result, int code) {
        HashMap<String, Object> event = event(requestId, dns, type, "code_fail");
        event.put("code", code);
        event.put("params", params);
        event.put("result", result);
        AnalyticsTracker.onEvent("network_request", event);
    }

    public void onTimeoutFail(String requestId, String dns, String params, int timeout) {
        // A timeout has no type, so its event has no bizid.
        HashMap<String, Object> event = event(requestId, dns, null, "timeout");
        event.put("timeout", timeout);
        event.put("params", params);
        AnalyticsTracker.onEvent("network_request", event);
    }

    /**
     * An OSS download of online config, already built by its caller.
     */
    public void logOssRequest(HashMap<String, Object> extra) {
        // The caller's map is sent as the whole event, so it has no uuid, dns or status fields
        // unless the caller put them in.
        AnalyticsTracker.onEvent("network_request", extra);
    }

    private HashMap<String, Object> event(String requestId, String dns, String type, String status) {
        HashMap<String, Object> event = new HashMap<>();
        event.put("uuid", requestId);
        event.put("dns", dns);
        if (type != null) {
            event.put("bizid", type);
        }
        event.put("request_status", status);
        return event;
    }
}

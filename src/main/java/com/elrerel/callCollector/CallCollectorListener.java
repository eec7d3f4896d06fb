/*
 * Callback contract for call-collector results: one response per action, or a lost connection.
 */
package com.elrerel.callCollector;

public interface CallCollectorListener {
    void onActionResponse(String action, String response, Object data);

    void noInternetConnection();
}

/*
 * Minimal handler skeleton: it loads stored Teksten rows by veldid and registers a listener whose
 * callbacks are empty, so no server response ever changes its data.
 */
package com.elrerel.fotojans.handlers;

import com.elrerel.callCollector.CallCollector;
import com.elrerel.callCollector.CallCollectorListener;
import com.elrerel.defaultClasses.BaseHandler;
import com.elrerel.fotojans.dataClasses.Teksten;

public class TemplateHandler extends BaseHandler {

    public TemplateHandler() {
        loadFromDatabase(Teksten.class, "veldid");

        // Both callbacks do nothing, so no completion, failure or no-connection hook is ever
        // triggered from here.
        callCollectorListener = new CallCollectorListener() {
            @Override
            public void onActionResponse(String action, String responsestring, Object data) {

            }

            @Override
            public void noInternetConnection() {

            }
        };

        CallCollector.addCallCollectorListener(callCollectorListener);
    }

}

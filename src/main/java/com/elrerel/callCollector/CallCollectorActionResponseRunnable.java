package com.elrerel.callCollector;

import com.elrerel.defaultClasses.BaseActivity;
import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.mainClasses.SnappicModel;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Delivers one action response to a snapshot of listeners, forwarding each call to the UI thread
 * of the current activity. A response that is not a JSONObject is replaced by an empty JSONObject.
 */
public class CallCollectorActionResponseRunnable implements Runnable {

    private String action;
    private String notificationOrError;
    private Object actionData;
    private ArrayList<CallCollectorListener> listeners;

    public CallCollectorActionResponseRunnable(String action, String notificationOrError, Object actionData, ArrayList<CallCollectorListener> listeners) {
        this.action = action;
        this.notificationOrError = notificationOrError;
        this.actionData = actionData;
        this.listeners = listeners;
    }

    @Override
    public void run() {
        if (listeners != null) {
            BaseActivity activity = SnappicModel.getActivity();
            // Without a current activity there is no UI thread to post to, so no listener is told.
            if (activity == null) {
                return;
            }
            for (CallCollectorListener listener : listeners) {
                // These flags are set before and cleared after posting each callback, not around
                // the callback's run on the UI thread.
                BaseModel.setActivityStillNeeded(true);
                BaseModel.setDatabaseStillNeeded(true);
                if (actionData instanceof JSONObject) {
                    activity.runOnUiThread(() -> listener.onActionResponse(action, notificationOrError, actionData));

                } else {
                    activity.runOnUiThread(() -> listener.onActionResponse(action, notificationOrError, new JSONObject()));
                }
                BaseModel.setActivityStillNeeded(false);
                BaseModel.setDatabaseStillNeeded(false);
            }
        }

    }
}

/*
 * Queues named server actions with optional key/value payloads and sends them in batches to a
 * background CallCollectorRunnable, either at once or after a delay posted through BaseModel.
 * addAction puts each payload into one of two shared maps, chosen by whether the OAuth token
 * should be sent. startCallAction then runs the flush now, schedules it, or moves a pending
 * schedule earlier. executeCall hands both maps to the worker and clears them, and parseCall
 * flattens such a map into one ContentValues request. addAction ignores everything until
 * onAppActive has been called, and again after onAppClose.
 */
package com.elrerel.callCollector;

import android.content.ContentValues;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.fotojans.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class CallCollector {
    /**
     * Maps an action name to its queued payloads, oldest first, for calls sent with the OAuth
     * token; a payload may be null.
     */
    private static final Map<String, ArrayList<HashMap<String, Object>>> callCollection = Collections.synchronizedMap(new HashMap<>());
    /**
     * Same layout as callCollection, for actions sent without the OAuth token; writes to it also
     * happen while holding callCollection's monitor.
     */
    private static final Map<String, ArrayList<HashMap<String, Object>>> callCollectionNoOauth = Collections.synchronizedMap(new HashMap<>());
    private static final List<CallCollectorListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * True while a delayed flush is posted and has not yet run or been cancelled.
     */
    private static boolean runnableIsRunning = false;
    private static Thread thread;
    private static CallCollectorRunnable callCollectorRunnable;
    private static boolean threadIsAllowedToRun;
    /**
     * Time in milliseconds when the pending delay was posted; runnableDuration holds that delay,
     * so their sum is its planned firing time.
     */
    private static long runnableStartTime;
    private static long runnableDuration;
    private static int aantalThreads = 0;
    private static int actionsAdded = 0;
    /**
     * One-shot batch limit: zero disables it, otherwise reaching it forces an immediate flush and
     * resets it to zero.
     */
    private static int executeImmediatlyAfterNumberOfActions = 0;

    public static void addAction(String action) {
        // Overloads without a delay flush immediately; overloads with a delay only schedule the
        // flush.
        addAction(action, null, 0, true, false);
    }

    public static void addAction(String action, boolean sendOauthToken) {
        addAction(action, null, 0, true, sendOauthToken);
    }

    public static void addAction(String action, HashMap<String, Object> actionData) {
        addAction(action, actionData, 0, true, false);
    }

    public static void addAction(String action, HashMap<String, Object> actionData, boolean sendOauthToken) {
        addAction(action, actionData, 0, true, sendOauthToken);
    }

    public static void addAction(String action, float executeDelay) {
        addAction(action, null, executeDelay, false, false);
    }

    public static void addAction(String action, float executeDelay, boolean sendOauthToken) {
        addAction(action, null, executeDelay, false, sendOauthToken);
    }

    public static void addAction(String action, HashMap<String, Object> actionData, float executeDelay) {
        addAction(action, actionData, executeDelay, false, false);
    }

    public static void addAction(String action, HashMap<String, Object> actionData, float executeDelay, boolean sendOauthToken) {
        addAction(action, actionData, executeDelay, false, sendOauthToken);
    }

    public static void addCallCollectorListener(CallCollectorListener callCollectorListener) {
        // Skips a listener that is already registered, so each one is notified once per event.
        if (!listeners.contains(callCollectorListener)) {
            listeners.add(callCollectorListener);
        }
    }

    public static void noInternetConnection() {
        // Iterating a synchronizedList requires holding its lock; each listener gets its own
        // thread, so a slow one does not delay the others.
        synchronized (listeners) {
            for (CallCollectorListener listener : listeners) {
                new Thread(listener::noInternetConnection, "noInternetConnection").start();
            }
        }
    }

    public static void notifyOnActionResponse(String action, String message, Object data) {
        ArrayList<CallCollectorListener> listenersToNotify;
        synchronized (listeners) {
            // Copies the listeners under the lock so the response thread works on a fixed
            // snapshot, unaffected by later add or remove calls.
            listenersToNotify = new ArrayList<>(listeners);
        }
        // The counter only makes each response thread's name distinct.
        aantalThreads++;
        new Thread(new CallCollectorActionResponseRunnable(action, message, data, listenersToNotify), "notifyOnActionResponse_" + aantalThreads)
            .start();
    }

    public static void onAppActive() {
        threadIsAllowedToRun = true;
        if (callCollectorRunnable != null) {
            callCollectorRunnable.setAllowedToRun(true);
        }
    }

    /**
     * Unlike onAppClose, this discards every queued action and every listener.
     */
    public static void onAppClosedReleaseAll() {
        cleanCallCollectionMap();
        synchronized (listeners) {
            listeners.clear();
        }
        aantalThreads = 0;
    }

    public static void onAppClose() {
        actionsAdded = 0;
        threadIsAllowedToRun = false;
        if (callCollectorRunnable != null) {
            callCollectorRunnable.setAllowedToRun(false);
        }
        // Cancels any pending delayed flush; queued actions stay in the maps.
        BaseModel.removeCallbacks(runnable);
        runnableIsRunning = false;
    }

    /**
     * Wraps a single payload as a one-action collection so it takes the same path as a batch.
     */
    public static synchronized ContentValues parseCall(String call, HashMap<String, Object> callData) {
        HashMap<String, ArrayList<HashMap<String, Object>>> callCollection = new HashMap<>(1);
        ArrayList<HashMap<String, Object>> callDataList = new ArrayList<>(1);
        callDataList.add(callData);
        callCollection.put(call, callDataList);
        return parseCall(callCollection);
    }

    /**
     * Returns null for a null map; otherwise the fixed client fields come first and each action's
     * attributes are merged into the same ContentValues, so a later attribute with the same name
     * overwrites an earlier one.
     */
    public static synchronized ContentValues parseCall(Map<String, ArrayList<HashMap<String, Object>>> callCollection) {
        ContentValues callValues = null;
        if (callCollection != null) {
            callValues = new ContentValues(10 + (callCollection.size()));
            StringBuilder debugMessage = new StringBuilder();
            callValues.put("huidigeversie", BaseModel.getStringFromResources(R.string.app_version));
            callValues.put("os", "android");
            callValues.put("appnaam", BaseModel.getStringFromResources(R.string.app_name_call_collector));
            callValues.put("whitelabelid", String.valueOf(15));
            debugMessage.append("huidigeversie").append(':').append(BaseModel.getStringFromResources(R.string.app_version)).append('\n');
            debugMessage.append("os").append(':').append("android").append('\n');
            debugMessage.append("appnaam").append(':').append(BaseModel.getStringFromResources(R.string.app_name_call_collector)).append('\n');
            Set<String> callSet = callCollection.keySet();
            StringBuilder allActions = new StringBuilder();

            for (String action : callSet) {
                debugMessage.append("getJSONForAction: ").append(action).append('\n');

                if (allActions.length() > 0) {
                    allActions.append(",");
                }
                allActions.append(action);

                getJSONForAction(callValues, action, callCollection.get(action), debugMessage);
            }
            // Written last, so it replaces any payload attribute named actions; with actions a and
            // b it holds "a,b".
            callValues.put("actions", allActions.toString());
            BaseModel.logCallCollector(debugMessage.toString());
        }
        return callValues;
    }

    public static void removeAction(String action) {
        removetAction(action, callCollection);
        removetAction(action, callCollectionNoOauth);
    }

    /**
     * Drops only the oldest payload of the action, and removes the key once its list is empty, so
     * a queue of two needs two calls to disappear.
     */
    private static void removetAction(String action, Map<String, ArrayList<HashMap<String, Object>>> callCollection) {
        if (callCollection != null && callCollection.containsKey(action)) {
            ArrayList<HashMap<String, Object>> actionData = callCollection.get(action);
            if (actionData.size() > 0) {
                actionData.remove(0);
            }
            if (actionData.size() == 0) {
                callCollection.remove(action);
            }
        }
    }

    public static void removeCallCollectorListener(CallCollectorListener callCollectorListener) {
        listeners.remove(callCollectorListener);
    }

    /**
     * Setting 3 makes the third following addAction flush at once; after that the limit is zero
     * again until set anew.
     */
    public static void setExecuteImmediatlyAfterNumberOfActions(int maxNumberOfActions) {
        executeImmediatlyAfterNumberOfActions = maxNumberOfActions;
        actionsAdded = 0;
    }

    public static void startCallAction(boolean executeImmediatly) {
        startCallAction(executeImmediatly, 0);
    }

    /**
     * The request-handler URL for action batches and photo uploads; override with the system
     * property fotojans.server.url.
     */
    public static String getServerUrl() {
        return System.getProperty("fotojans.server.url", "https://www.upload-host.example/appdata/requestHandler.php");
    }

    /**
     * Once thread is null, the next accepted addAction creates and starts a new worker.
     */
    public static void threadCleanUp() {
        callCollectorRunnable = null;
        thread = null;
    }

    /**
     * Empty names are ignored and a null name throws NullPointerException. The delay is in seconds
     * and becomes milliseconds, so 1.5f gives 1500.
     */
    public static synchronized void addAction(String action, HashMap<String, Object> actionData, float executeDelay, boolean executeImmediatly, boolean sendOauthToken) {
        if (!action.equals("")) {
            if (threadIsAllowedToRun) {
                // The worker thread is created lazily on the first accepted action.
                if (thread == null) {
                    callCollectorRunnable = new CallCollectorRunnable();
                    thread = new Thread(callCollectorRunnable, "callCollectorRunnable");
                    thread.start();
                }

                // callCollection's monitor guards both maps here and in executeCall, which takes
                // it before callCollectionNoOauth's lock, keeping one lock order.
                synchronized (CallCollector.callCollection) {
                    if (sendOauthToken) {
                        if (!CallCollector.callCollection.containsKey(action)) {
                            ArrayList<HashMap<String, Object>> actionDataList = new ArrayList<>();
                            actionDataList.add(actionData);
                            CallCollector.callCollection.put(action, actionDataList);
                            actionsAdded++;
                        } else {
                            CallCollector.callCollection.get(action).add(actionData);
                            actionsAdded++;
                        }
                    } else {
                        if (!callCollectionNoOauth.containsKey(action)) {
                            ArrayList<HashMap<String, Object>> actionDataList = new ArrayList<>();
                            actionDataList.add(actionData);
                            callCollectionNoOauth.put(action, actionDataList);
                            actionsAdded++;
                        } else {
                            callCollectionNoOauth.get(action).add(actionData);
                            actionsAdded++;
                        }
                    }

                    // Runs inside the lock, so an immediate flush happens on the calling thread
                    // before another action can be queued.
                    startCallAction(executeImmediatly, (int) (executeDelay * 1000));
                }
            }
        }
    }

    private static void cleanCallCollectionMap() {
        synchronized (callCollection) {
            callCollection.clear();
        }
        synchronized (callCollectionNoOauth) {
            callCollectionNoOauth.clear();
        }
    }

    private static void executeCall() {
        // Without a worker nothing is handed over and the maps keep their contents.
        if (callCollectorRunnable != null) {
            synchronized (callCollection) {
                synchronized (callCollectionNoOauth) {
                    // The no-token batch is handed over first, then the token batch, and both maps
                    // are cleared right after.
                    callCollectorRunnable.addCall(callCollectionNoOauth, false);
                }
                callCollectorRunnable.addCall(callCollection, true);
                reset();
            }
        }
    }

    private static synchronized void getJSONForAction(ContentValues callValues, String action, ArrayList<HashMap<String, Object>> actionData, StringBuilder debugMessage) {
        new JSONArray();
        int actionCount = actionData.size();
        debugMessage.append("actionData.size()").append(": ").append(actionData.size()).append('\n');

        // Null payloads are skipped; a null attribute value is sent as an empty string, and other
        // values as their toString.
        for (int i = 0; i < actionCount; i++) {
            HashMap<String, Object> contentData = actionData.get(i);
            // addAction(action) without data queues a null payload.
            if (contentData == null) {
                continue;
            }

            Set<String> attributeSet = contentData.keySet();
            for (String attribute : attributeSet) {
                //nieuwe Column naam = Oude naam , nieuwe value = oude value
                Object attributeValue = contentData.get(attribute);
                callValues.put(attribute, attributeValue != null ? attributeValue.toString() : "");
            }
        }
        debugMessage.append("Action").append(": ").append(action).append('\n');

        System.gc();
    }

    private static void reset() {
        cleanCallCollectionMap();
        runnableIsRunning = false;

    }

    private static void startCallAction(boolean executeImmediatly, int executeDelay) {
        // A reached batch limit turns a delayed add into an immediate flush and disarms the limit.
        if (executeImmediatlyAfterNumberOfActions != 0 && actionsAdded >= executeImmediatlyAfterNumberOfActions) {
            executeImmediatlyAfterNumberOfActions = 0;
            actionsAdded = 0;
            executeImmediatly = true;
        }

        if (!executeImmediatly) {
            // Only the first delayed add posts a flush; later adds join that pending batch.
            if (!runnableIsRunning) {
                runnableIsRunning = true;
                BaseModel.postDelayed(runnable, executeDelay);
                runnableStartTime = System.currentTimeMillis();
                runnableDuration = executeDelay;

            } else {
                // Moves the flush earlier only when the new delay ends sooner. Posted at 0 with
                // 5000 ms, a 2000 ms add at 1000 sees 4000 remaining and reposts to fire at 3000.
                if ((runnableStartTime + runnableDuration - System.currentTimeMillis()) > executeDelay && executeDelay < runnableDuration) {
                    BaseModel.removeCallbacks(runnable);
                    BaseModel.postDelayed(runnable, executeDelay);
                }
            }
        } else {
            // Cancels any pending post and flushes synchronously on the caller's thread.
            runnableIsRunning = false;
            BaseModel.removeCallbacks(runnable);
            runnable.run();
        }
    }

    /**
     * The same instance is used for every post and removal, so a pending flush can be cancelled by
     * passing this object.
     */
    private static Runnable runnable = () -> executeCall();
}

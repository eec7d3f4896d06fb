/*
 * Single worker loop that takes copied batches from a FIFO queue and sends them one at a time
 * through CallCollector.parseCall and a CallCollectorActionRunnable. addCall takes a snapshot of
 * the caller's map and queues it. setAllowedToRun pauses or resumes taking batches from the queue
 * without dropping any. The queue and the flag are only accessed under the wachtrij monitor, which
 * wait and notifyAll also use.
 */
package com.elrerel.callCollector;

import com.elrerel.defaultClasses.BaseModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Worker behind CallCollector: sends the queued batches one after another on its own thread.
 */
class CallCollectorRunnable implements Runnable {
    /**
     * FIFO of batch copies; it is guarded by its own monitor.
     */
    private final ArrayDeque<Map<String, ArrayList<HashMap<String, Object>>>> wachtrij = new ArrayDeque<>();
    /**
     * Only read or written under the wachtrij lock, so it needs no volatile.
     */
    private boolean allowedToRun = true;

    CallCollectorRunnable() {
    }

    @Override
    public void run() {
        try {
            while (true) {
                Map<String, ArrayList<HashMap<String, Object>>> batch;
                synchronized (wachtrij) {
                    // A loop rather than a single wait, so a spurious wakeup, or a pause set while
                    // batches arrive, sends the thread back to waiting.
                    while (wachtrij.isEmpty() || !allowedToRun) {
                        wachtrij.wait();
                    }
                    batch = wachtrij.poll();
                }
                // No lock of ours is held here: parseCall locks CallCollector.class, which
                // addAction holds while it waits for the map monitors that addCall runs under.
                verstuur(batch);
            }
        } catch (InterruptedException e) {
            // An interrupt is the only way out of the loop; restoring the flag keeps it visible,
            // and threadCleanUp runs in finally.
            Thread.currentThread().interrupt();
        } finally {
            CallCollector.threadCleanUp();
        }
    }

    void setAllowedToRun(boolean allowed) {
        synchronized (wachtrij) {
            allowedToRun = allowed;
            // Wakes the worker, so a resume takes effect at once.
            wachtrij.notifyAll();
        }
    }

    /**
     * Copies the map at once, because CallCollector clears it right after this call. The token flag
     * changes nothing: the app has no token, so both batches go out the same way.
     */
    void addCall(Map<String, ArrayList<HashMap<String, Object>>> calls, boolean sendOauthToken) {
        if (calls == null) {
            return;
        }
        Map<String, ArrayList<HashMap<String, Object>>> kopie = new HashMap<>();
        // The copy is taken under the map's own monitor. Null or empty lists are dropped, and each
        // payload map is copied one level deep, so nested values are still shared.
        synchronized (calls) {
            for (Map.Entry<String, ArrayList<HashMap<String, Object>>> entry : calls.entrySet()) {
                ArrayList<HashMap<String, Object>> payloads = entry.getValue();
                if (payloads == null || payloads.isEmpty()) {
                    continue;
                }
                ArrayList<HashMap<String, Object>> payloadKopie = new ArrayList<>(payloads.size());
                for (HashMap<String, Object> payload : payloads) {
                    payloadKopie.add(payload != null ? new HashMap<>(payload) : null);
                }
                kopie.put(entry.getKey(), payloadKopie);
            }
        }
        // A batch with no payloads is never queued, so the worker never sends an empty request.
        if (kopie.isEmpty()) {
            return;
        }
        synchronized (wachtrij) {
            wachtrij.add(kopie);
            wachtrij.notifyAll();
        }
    }

    private void verstuur(Map<String, ArrayList<HashMap<String, Object>>> batch) {
        try {
            // run() is called directly, so sending happens on this worker thread and batches stay
            // strictly one after another.
            new CallCollectorActionRunnable(CallCollector.parseCall(batch)).run();
        } catch (RuntimeException e) {
            // Keeps the worker alive; the batch counts as not delivered.
            BaseModel.logCallCollector("batch mislukt: " + e);
            CallCollector.noInternetConnection();
        }
    }
}

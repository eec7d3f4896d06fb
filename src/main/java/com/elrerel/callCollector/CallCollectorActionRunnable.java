/*
 * Sends one batch of call-collector actions to the server as a URL-encoded form POST and turns the
 * JSON reply into one callback per action. run() drives post(), which builds the body from the
 * request's ContentValues through getFormulierData. It then calls parseReceivedData, which matches
 * reply entries against the comma-separated action names in the request's "actions" field. A
 * connection error, a non-2xx status or an unparsable envelope ends in a single
 * CallCollector.noInternetConnection call and no per-action results. parseReceivedData can also be
 * called on its own; with a null request, reply entries are reported without being matched.
 */
package com.elrerel.callCollector;

import android.content.ContentValues;

import com.elrerel.defaultClasses.BaseModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request/response. run() posts the request as form fields to the server and reports the
 * reply; with a null request the object only parses replies (the photo upload uses that).
 * Reply envelope: {"responses":[{"action":"ACTIE_X","response":"ok","data":{...}}, ...]}.
 */
public class CallCollectorActionRunnable implements Runnable {
    /**
     * Used for both the connect and the read timeout, so a server that does not answer can hold
     * the calling thread for about 15 s in each phase.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Response value reported for an action that was sent but has no entry in the reply.
     */
    private static final String GEEN_ANTWOORD = "geen_antwoord";

    private final ContentValues request;

    public CallCollectorActionRunnable(ContentValues request) {
        this.request = request;
    }

    @Override
    public void run() {
        // A parse-only instance has nothing to send, so run() does nothing here, not even the
        // no-connection callback.
        if (request == null) {
            return;
        }
        String body = post();
        // A null body (network error or non-2xx status) and an invalid envelope are handled the
        // same way: one no-connection event and no per-action responses.
        if (body == null || !parseReceivedData(body)) {
            CallCollector.noInternetConnection();
        }
    }

    /**
     * Reports every action in the reply through CallCollector.notifyOnActionResponse, once per
     * action. When the request is known, every sent action is reported exactly once: actions the
     * reply lacks get "geen_antwoord", actions that were not sent are ignored. Nothing is reported
     * for a body that is not a valid envelope; then false is returned. Never throws.
     */
    public boolean parseReceivedData(String responseBody) {
        Map<String, JSONObject> antwoorden = new LinkedHashMap<>();
        // A null set means there is no request, so every non-empty action in the reply is
        // accepted; an empty set (no "actions" field) means every reply entry is skipped.
        Set<String> verstuurd = getVerstuurdeActies();
        try {
            // A body that is not JSON or has no "responses" array throws here and goes to the
            // catch before any listener is called, so the callbacks happen all together or not at
            // all.
            JSONArray responses = new JSONObject(responseBody).getJSONArray("responses");
            for (int i = 0; i < responses.length(); i++) {
                JSONObject entry = responses.optJSONObject(i);
                String action = JSON.getStringFromJSONObject(entry, "action");
                // An entry is skipped when its action is empty (this includes a non-object entry,
                // which optJSONObject gives as null and the helper turns into ""), when it repeats
                // an action already kept (the first one wins), or when that action was not sent.
                if (action.equals("") || antwoorden.containsKey(action) || (verstuurd != null && !verstuurd.contains(action))) {
                    BaseModel.logCallCollector("antwoord overgeslagen: " + entry);
                    continue;
                }
                antwoorden.put(action, entry);
            }
        } catch (Exception e) {
            BaseModel.logCallCollector("ongeldig antwoord: " + responseBody);
            return false;
        }

        // Reply actions are reported in reply order, because LinkedHashMap keeps insertion order;
        // missing actions follow afterwards in request order.
        for (Map.Entry<String, JSONObject> antwoord : antwoorden.entrySet()) {
            JSONObject entry = antwoord.getValue();
            JSONObject data = entry.optJSONObject("data");
            // A missing or non-object data field is passed as an empty JSONObject and a missing
            // response as "", so listeners never receive null from here.
            CallCollector.notifyOnActionResponse(antwoord.getKey(), JSON.getStringFromJSONObject(entry, "response"),
                data != null ? data : new JSONObject());
        }
        if (verstuurd != null) {
            // Example: with actions "A,B,C" and a reply for B only, B's response is reported
            // first, then A and C with geen_antwoord.
            for (String action : verstuurd) {
                if (!antwoorden.containsKey(action)) {
                    CallCollector.notifyOnActionResponse(action, GEEN_ANTWOORD, new JSONObject());
                }
            }
        }
        return true;
    }

    private Set<String> getVerstuurdeActies() {
        if (request == null) {
            return null;
        }
        Set<String> acties = new LinkedHashSet<>();
        // Example: "A,,B," splits into A, "", B, because split drops trailing empty parts; the
        // check below drops the inner empty one, giving {A, B}. Duplicates collapse in the set.
        String actions = request.getAsString("actions");
        if (actions != null) {
            for (String action : actions.split(",")) {
                if (!action.equals("")) {
                    acties.add(action);
                }
            }
        }
        return acties;
    }

    /**
     * Returns the reply body, or null on a connection failure or a non-2xx status.
     */
    private String post() {
        HttpURLConnection connection = null;
        try {
            // The form body is built inside the try, so an encoding failure is handled like a
            // connection failure.
            byte[] body = getFormulierData().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(CallCollector.getServerUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the exact byte count as Content-Length without
            // buffering, so exactly body.length bytes must be written.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream outputStream = connection.getOutputStream()) {
                outputStream.write(body);
            }

            int status = connection.getResponseCode();
            // Any status outside 200–299, including a 3xx that was not followed, counts as
            // failure.
            if (status < 200 || status > 299) {
                BaseModel.logCallCollector("HTTP status " + status);
                return null;
            }
            try (InputStream inputStream = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int gelezen;
                while ((gelezen = inputStream.read(chunk)) != -1) {
                    buffer.write(chunk, 0, gelezen);
                }
                // The whole reply is buffered before decoding, so a multi-byte UTF-8 character
                // split across two chunks is still decoded correctly.
                String antwoord = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                BaseModel.logCallCollector("antwoord: " + antwoord);
                return antwoord;
            }
        } catch (IOException | RuntimeException e) {
            // Runtime exceptions are caught as well, so run() ends in the no-connection callback
            // instead of throwing into the worker.
            BaseModel.logCallCollector("verbinding mislukt: " + e);
            return null;
        } finally {
            // Disconnects in finally, so the connection is released on every path, including the
            // early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String getFormulierData() throws IOException {
        StringBuilder formulier = new StringBuilder();
        // Each field becomes key=value with both parts URL-encoded in UTF-8 and joined by &, in
        // whatever order valueSet yields them. A null value is sent empty, so {a=null} gives "a=".
        for (Map.Entry<String, Object> veld : request.valueSet()) {
            if (formulier.length() > 0) {
                formulier.append('&');
            }
            Object waarde = veld.getValue();
            formulier.append(URLEncoder.encode(veld.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(waarde != null ? waarde.toString() : "", "UTF-8"));
        }
        return formulier.toString();
    }
}

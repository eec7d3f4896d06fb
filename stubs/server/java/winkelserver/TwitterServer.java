// A plain stand-in for Twitter's sign-in (OAuth 1.0a) and status update service, which can't be
// had here. It answers twitter4j-core 4.0.7 on 127.0.0.1 over plain http; zetTwitter4jProperties()
// points twitter4j's own configuration (twitter4j.* system properties) at it.
package winkelserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints (all on http://127.0.0.1:port):
 * <ul>
 * <li>POST /oauth/request_token: new random request token; remembers the oauth_callback.</li>
 * <li>GET /oauth/authenticate and /oauth/authorize ?oauth_token=..: "the user agrees"; 302 to
 * callback?oauth_token=..&amp;oauth_verifier=.. (a fresh random verifier).</li>
 * <li>POST /oauth/access_token: needs the request token and its verifier; hands out a random
 * access token (the request token is used up).</li>
 * <li>POST /1.1/statuses/update.json and /1.1/statuses/update_with_media.json: needs an issued
 * access token as oauth_token in the Authorization header; records text and media size.</li>
 * </ul>
 * Signatures are not checked.
 */
public class TwitterServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer server;
    private final Map<String, String[]> requestTokens = new ConcurrentHashMap<>(); // token -> {secret, callback, verifier}
    private final Set<String> accessTokens = ConcurrentHashMap.newKeySet();
    private final List<String> tweets = new CopyOnWriteArrayList<>();
    private final List<Integer> mediaGroottes = new CopyOnWriteArrayList<>();
    /**
     * Status ids count up by one from 1000000000000000001, where Twitter's are time-based and not
     * consecutive.
     */
    private final AtomicLong volgendeId = new AtomicLong(1000000000000000000L);

    private TwitterServer(HttpServer server) {
        this.server = server;
    }

    public static TwitterServer start() throws IOException {
        return start(0);
    }

    /**
     * Starts on the given port (0: a free one). twitter4j keeps the authentication URL of the
     * first configuration it reads for the rest of the JVM (RequestToken.getAuthenticationURL), so
     * a later run in the same JVM starts on the port of the first.
     */
    public static TwitterServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        TwitterServer ts = new TwitterServer(http);
        http.createContext("/", ex -> {
            try {
                ts.handle(ex);
            } catch (RuntimeException e) {
                ts.send(ex, 500, "application/json", fout(131, "Internal error: " + e));
            } finally {
                ex.close();
            }
        });
        http.start();
        return ts;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /**
     * Points twitter4j 4.0.7 at this server. Its PropertyConfiguration reads these system
     * properties each time a ConfigurationBuilder is made, so set them before the app builds one.
     * (4.0.7 has no property for the upload base URL; the app's StatusUpdate.setMedia(File) goes
     * to statuses/update_with_media.json under restBaseURL, so it is not needed.)
     */
    public void zetTwitter4jProperties() {
        String b = getBaseUrl();
        System.setProperty("twitter4j.restBaseURL", b + "1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", b + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", b + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", b + "oauth/access_token");
        System.setProperty("twitter4j.oauth.authenticationURL", b + "oauth/authenticate");
        System.setProperty("twitter4j.oauth2.tokenURL", b + "oauth2/token");
        System.setProperty("twitter4j.oauth2.invalidateTokenURL", b + "oauth2/invalidate_token");
        System.setProperty("twitter4j.streamBaseURL", b + "stream/1.1/");
        System.setProperty("twitter4j.userStreamBaseURL", b + "userstream/1.1/");
        System.setProperty("twitter4j.siteStreamBaseURL", b + "sitestream/1.1/");
        System.setProperty("twitter4j.http.retryCount", "0");
    }

    /** Texts of the statuses posted, in order. */
    public List<String> getTweets() {
        return new ArrayList<>(tweets);
    }

    /** Byte sizes of the media posted with statuses (one entry per media part). */
    public List<Integer> getMediaGroottes() {
        return new ArrayList<>(mediaGroottes);
    }

    /**
     * Plays the browser: GETs an authorization/authentication URL from this server and returns
     * the redirect target (e.g. oauth://fotojanscallback?oauth_token=..&amp;oauth_verifier=..),
     * which a test delivers to the activity as an ACTION_VIEW intent.
     */
    public String autoriseer(String autorisatieUrl) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(autorisatieUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        try {
            int code = c.getResponseCode();
            if (code != 302) {
                throw new IOException("authorization gave HTTP " + code);
            }
            return c.getHeaderField("Location");
        } finally {
            c.disconnect();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> oauth = oauthHeader(ex.getRequestHeaders().getFirst("Authorization"));

        if (path.equals("/oauth/request_token") && method.equals("POST")) {
            Map<String, String> form = isForm(contentType) ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : form.get("oauth_callback");
            String token = random(), secret = random();
            requestTokens.put(token, new String[]{secret, callback, null});
            send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                    + "&oauth_callback_confirmed=true");

        } else if ((path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) && method.equals("GET")) {
            String token = parseQuery(ex.getRequestURI().getRawQuery()).get("oauth_token");
            String[] rt = token == null ? null : requestTokens.get(token);
            if (rt == null) {
                send(ex, 401, "text/plain", "unknown request token");
                return;
            }
            String verifier = random();
            rt[2] = verifier;
            String callback = rt[1];
            // For an oob callback, or none, the verifier comes back as plain text, where Twitter
            // shows an oob user a PIN on its page to type into the app.
            if (callback == null || callback.equals("oob")) {
                send(ex, 200, "text/plain", "oauth_verifier=" + verifier);
                return;
            }
            ex.getResponseHeaders().set("Location", callback + (callback.contains("?") ? "&" : "?")
                    + "oauth_token=" + enc(token) + "&oauth_verifier=" + enc(verifier));
            send(ex, 302, "text/plain", "");

        } else if (path.equals("/oauth/access_token") && method.equals("POST")) {
            Map<String, String> form = isForm(contentType) ? parseQuery(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            String token = oauth.get("oauth_token");
            String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : form.get("oauth_verifier");
            String[] rt = token == null ? null : requestTokens.get(token);
            if (rt == null || rt[2] == null || !rt[2].equals(verifier)) {
                send(ex, 401, "text/plain", "invalid request token or verifier");
                return;
            }
            requestTokens.remove(token);
            // Every sign-in is the same account, user 12345 fotoklant, where Twitter answers with
            // the user who agreed.
            String access = "12345-" + random(), secret = random();
            accessTokens.add(access);
            send(ex, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=" + secret
                    + "&user_id=12345&screen_name=fotoklant");

        } else if ((path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json"))
                && method.equals("POST")) {
            String token = oauth.get("oauth_token");
            if (token == null || !accessTokens.contains(token)) {
                send(ex, 401, "application/json", fout(89, "Invalid or expired token."));
                return;
            }
            String text;
            List<Integer> media = new ArrayList<>();
            // update_with_media.json is taken without a media part too, where Twitter requires the
            // media[] part there.
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = new HashMap<>();
                parseMultipart(body, contentType, parts, media);
                byte[] s = parts.get("status");
                text = s == null ? null : new String(s, StandardCharsets.UTF_8);
            } else {
                text = parseQuery(new String(body, StandardCharsets.UTF_8)).get("status");
            }
            if (text == null) {
                send(ex, 400, "application/json", fout(170, "Missing required parameter: status."));
                return;
            }
            // Any text is kept, however long and even if it repeats an earlier one, where Twitter
            // refuses a duplicate status and text over its length limit.
            tweets.add(text);
            mediaGroottes.addAll(media);
            send(ex, 200, "application/json", statusJson(volgendeId.incrementAndGet(), text));

        } else {
            send(ex, 404, "application/json", fout(34, "Sorry, that page does not exist."));
        }
    }

    private static String statusJson(long id, String text) {
        // A short status by that same fixed user whatever token posted it, where Twitter's names
        // the token's user and carries many more fields; statuses_count here is just the id modulo
        // 1000.
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nu = f.format(new Date());
        return "{\"created_at\":\"" + nu + "\",\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\""
                + json(text) + "\",\"full_text\":\"" + json(text) + "\",\"source\":\"web\",\"truncated\":false,\"favorited\":false,"
                + "\"retweeted\":false,\"retweet_count\":0,\"favorite_count\":0,\"lang\":\"nl\","
                + "\"entities\":{\"hashtags\":[],\"symbols\":[],\"user_mentions\":[],\"urls\":[]},"
                + "\"user\":{\"id\":12345,\"id_str\":\"12345\",\"name\":\"Fotoklant\",\"screen_name\":\"fotoklant\","
                + "\"created_at\":\"" + nu + "\",\"protected\":false,\"followers_count\":0,\"friends_count\":0,"
                + "\"statuses_count\":" + (id % 1000) + "}}";
    }

    /** Reads multipart parts: form fields go to fields, files (parts with a filename) to media sizes. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, byte[]> fields, List<Integer> media) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) {
            return;
        }
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            if (dataEnd < dataStart) {
                dataEnd = dataStart;
            }
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (headers.contains("filename=")) {
                media.add(data.length);
            } else if (name.find()) {
                fields.put(name.group(1), data);
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> map = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header.substring(6));
            while (m.find()) {
                map.put(m.group(1), dec(m.group(2)));
            }
        }
        return map;
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> map = new HashMap<>();
        if (q != null && !q.isEmpty()) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                map.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
            }
        }
        return map;
    }

    private static boolean isForm(String contentType) {
        return contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
    }

    private static String fout(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + json(message) + "\"}]}";
    }

    private static String json(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String random() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(b);
            }
        }
    }
}

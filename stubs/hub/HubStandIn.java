/*
 * Routes each request by its first path segment to the users, notification, avatars or cpk
 * handlers, and answers any other path with 404. Any exception thrown while serving becomes a 400
 * reply carrying the exception's message as JSON. Every reply then passes through versionHeaders,
 * which compares X-Device-Version with obsoleteBelow and deprecatedBelow. serve is synchronized,
 * so requests that read or change the in-memory lists and maps run one at a time.
 */
package hub;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain stand-in for the quiz hub and the content-pack servers (a game's server, which can't be
 * had here), served by NanoHTTPD. It answers on 127.0.0.1:8765, where the app's resource strings point, from the data in
 * stubs/hub/data.json and the placeholder pictures in stubs/hub/images/. Users, device tokens,
 * answers and scores are kept in memory while it runs.
 */
public class HubStandIn extends NanoHTTPD {

    public static final int PORT = 8765;
    public static final String URL = "http://127.0.0.1:" + PORT;

    private static final File DIR = new File("stubs/hub");
    private static HubStandIn running;

    /** App versions below these are told they are obsolete or deprecated (empty: none is). */
    public volatile String obsoleteBelow = System.getProperty("hub.obsoleteBelow", "");
    public volatile String deprecatedBelow = System.getProperty("hub.deprecatedBelow", "");

    public final List<JSONObject> users = new ArrayList<>();
    public final List<String> deviceTokens = new ArrayList<>();
    public final Map<String, List<JSONObject>> answers = new HashMap<>();
    public final Map<String, List<JSONObject>> scores = new HashMap<>();

    private final JSONObject data;

    private HubStandIn() throws Exception {
        super("127.0.0.1", PORT);
        data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the hub on the first call; later calls return it as it is (stop() and start() pause it). */
    public static synchronized HubStandIn startHub() {
        try {
            if (running == null) {
                running = new HubStandIn();
                running.start();
            }
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("The hub stand-in could not start", e);
        }
    }

    @Override
    public synchronized Response serve(IHTTPSession ex) {
        Response response;
        try {
            String[] path = ex.getUri().substring(1).split("/");
            if (path[0].equals("users")) {
                response = users(ex, path);
            } else if (path[0].equals("notification")) {
                JSONObject body = new JSONObject(body(ex));
                deviceTokens.add(body.getString("device_token"));
                response = json(new JSONArray().put(body).toString());
            } else if (path[0].equals("avatars")) {
                response = image(path[1]);
            } else if (path[0].equals("cpk")) {
                response = cpk(ex, path);
            } else {
                response = error(Response.Status.NOT_FOUND, "Not found");
            }
        } catch (Exception e) {
            response = error(Response.Status.BAD_REQUEST, String.valueOf(e.getMessage()));
        }
        versionHeaders(ex, response);
        return response;
    }

    private Response users(IHTTPSession ex, String[] path) throws Exception {
        String action = path.length > 1 ? path[1] : "";
        JSONObject user;
        if (action.equals("signup") || action.equals("login")) {
            JSONObject credentials = new JSONObject(body(ex));
            user = findUser("username", credentials.optString("username"));
            if (action.equals("signup")) {
                if (user != null) {
                    return error(Response.Status.CONFLICT, "The username is already taken");
                }
                user = newUser(credentials.getString("username"));
                user.put("password", credentials.getString("password"));
            } else if (user == null || !user.optString("password").equals(credentials.optString("password"))) {
                return error(Response.Status.UNAUTHORIZED, "Wrong username or password");
            }
        } else if (action.equals("fblogin")) {
            String fbId = facebookId(new JSONObject(body(ex)).getString("access_token"));
            user = findUser("fb_id", fbId);
            if (user == null) {
                user = newUser("fb" + fbId);
                user.put("fb_id", fbId);
            }
        } else {
            user = findUser("id", action);
            if (user == null) {
                return error(Response.Status.NOT_FOUND, "No such user");
            }
            if (ex.getMethod() == Method.PUT) {
                JSONObject change = new JSONObject(body(ex));
                for (String key : new String[] { "displayname", "avatar_url" }) {
                    if (change.has(key)) {
                        user.put(key, change.getString(key));
                    }
                }
                if (change.has("fb_token")) {
                    user.put("fb_id", change.isNull("fb_token") ? JSONObject.NULL : facebookId(change.getString("fb_token")));
                }
            }
        }
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return json(copy.toString());
    }

    /** The stand-in's Facebook account behind an access token. */
    private static String facebookId(String accessToken) {
        // No Facebook server is asked. The id comes from the token's hashCode, so the same token
        // always maps to the same account, and fblogin creates that account the first time it
        // appears.
        return String.valueOf(Math.abs((long) accessToken.hashCode()));
    }

    private JSONObject findUser(String key, String value) {
        for (JSONObject user : users) {
            if (user.optString(key).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject newUser(String username) throws Exception {
        JSONObject user = new JSONObject();
        user.put("id", String.valueOf(users.size() + 1));
        user.put("username", username);
        user.put("displayname", username);
        user.put("userkey", UUID.randomUUID().toString());
        user.put("avatar_url", URL + "/avatars/einstein.png");
        user.put("fb_id", JSONObject.NULL);
        users.add(user);
        return user;
    }

    private Response cpk(IHTTPSession ex, String[] path) throws Exception {
        JSONArray packs = data.getJSONArray("packs");
        if (path.length == 2 && path[1].equals("list")) {
            return json(packs.toString());
        }
        JSONObject pack = null;
        for (int i = 0; i < packs.length(); i++) {
            if (packs.getJSONObject(i).getString("uuid").equals(path[1])) {
                pack = packs.getJSONObject(i);
            }
        }
        String what = path.length > 2 ? path[2] : "";
        if (pack == null) {
            return error(Response.Status.NOT_FOUND, "No such content pack");
        } else if (what.isEmpty()) {
            return json(pack.toString());
        } else if (what.equals("questions")) {
            return questions(ex, pack);
        } else if (what.equals("answers") || what.equals("scores")) {
            JSONArray items = new JSONArray(body(ex));
            JSONArray confirmed = new JSONArray();
            List<JSONObject> stored = (what.equals("answers") ? answers : scores).computeIfAbsent(pack.getString("uuid"), k -> new ArrayList<>());
            for (int i = 0; i < items.length(); i++) {
                stored.add(items.getJSONObject(i));
                confirmed.put(new JSONObject().put("$ref", items.getJSONObject(i).getString("$ref")));
            }
            return json(confirmed.toString());
        } else if (what.equals("media") || what.equals("assets")) {
            return image(path[path.length - 1]);
        } else if (what.equals("web") && path.length > 3 && path[3].equals("highscore")) {
            return highscore(ex, pack);
        }
        return error(Response.Status.NOT_FOUND, "Not found");
    }

    /** All the pack's questions, unless If-Modified-Since is at or after their Last-Modified. */
    private Response questions(IHTTPSession ex, JSONObject pack) throws Exception {
        String modified = pack.getString("questionsModified");
        String since = ex.getHeaders().get("if-modified-since");
        JSONArray questions = data.getJSONObject("questions").getJSONArray(pack.getString("uuid"));
        // A client whose copy is current gets 200 with an empty array here. HTTP instead lays down
        // 304 Not Modified for a server that honours If-Modified-Since.
        if (since != null && !parseDate(since).isBefore(parseDate(modified))) {
            questions = new JSONArray();
        }
        Response response = json(questions.toString());
        response.addHeader("Last-Modified", modified);
        return response;
    }

    /** A plain HTML list of the stored scores of the asked game mode. */
    private Response highscore(IHTTPSession ex, JSONObject pack) {
        List<String> modes = ex.getParameters().get("gamemode");
        String gamemode = modes == null ? "" : modes.get(0);
        int mode = gamemode.equals("SURVIVAL") ? 1 : gamemode.equals("THREESTRIKES") ? 2 : 0;
        StringBuilder html = new StringBuilder("<html><body><h1>" + gamemode + "</h1><ol>");
        for (JSONObject s : scores.getOrDefault(pack.optString("uuid"), new ArrayList<>())) {
            if (s.optInt("m") == mode) {
                html.append("<li>").append(s.optInt("s")).append(" p, ").append(s.optInt("t")).append(" s, ")
                        .append(s.optInt("c")).append('/').append(s.optInt("n")).append("</li>");
            }
        }
        return newFixedLengthResponse(Response.Status.OK, "text/html", html.append("</ol></body></html>").toString());
    }

    private Response image(String name) throws IOException {
        File file = new File(DIR, "images/" + name);
        if (!file.isFile() || name.contains("..")) {
            return error(Response.Status.NOT_FOUND, "No such picture");
        }
        return newFixedLengthResponse(Response.Status.OK, "image/png", new FileInputStream(file), file.length());
    }

    /** Tells an app whose X-Device-Version is below the set versions that it is obsolete or deprecated. */
    private void versionHeaders(IHTTPSession ex, Response response) {
        String version = ex.getHeaders().get("x-device-version");
        String status = version == null ? null
                : isBelow(version, obsoleteBelow) ? "OBSOLETE"
                : isBelow(version, deprecatedBelow) ? "DEPRECATED" : null;
        if (status != null) {
            response.addHeader("X-Upgrade-Url", URL + "/upgrade");
            response.addHeader("X-Device-Version", status);
        }
    }

    private static boolean isBelow(String version, String limit) {
        if (limit.isEmpty()) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = limit.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static ZonedDateTime parseDate(String date) {
        return ZonedDateTime.parse(date, DateTimeFormatter.RFC_1123_DATE_TIME);
    }

    private static String body(IHTTPSession ex) throws IOException {
        byte[] bytes = new byte[Integer.parseInt(ex.getHeaders().getOrDefault("content-length", "0"))];
        int read = 0;
        while (read < bytes.length) {
            read += ex.getInputStream().read(bytes, read, bytes.length - read);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Response json(String body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body);
    }

    private static Response error(Response.Status status, String message) {
        return newFixedLengthResponse(status, "application/json", "{\"message\":" + JSONObject.quote(message) + "}");
    }
}

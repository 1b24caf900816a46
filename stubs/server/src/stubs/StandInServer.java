/*
 * Stand-in server: a small working replacement for the QuadaVan SDK's backend, which can't be had.
 * It serves the endpoints the SDK calls (auth, analytics and activity events, user info and user
 * state, campaign inbox and single message, push history, read marks, push status and details,
 * poll results, rewards, files) on 127.0.0.1, from a JSON data file a tester writes and from
 * what it receives; it keeps that state in memory and records every request for tests
 * (GET /__test/received, GET /__test/state). Run it as its own process (it uses the reference
 * org.json, which must not meet Android's org.json in one JVM):
 *   java -cp <classes>:<json.jar> stubs.StandInServer --port 8080 --data data.json [--files dir]
 * It prints "READY http://127.0.0.1:<port>". The SDK's api base is <that>/api, events <that>/events.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    private static final int PAGE = 10;

    private final String base;
    private final File filesDir;
    private final Map<String, JSONObject> apps = new LinkedHashMap<>();
    private final JSONObject inbox;
    private final JSONObject rewards;
    private final List<JSONObject> pushes = new ArrayList<>();
    private final Map<String, JSONObject> userState = new HashMap<>();
    private final Map<String, JSONObject> userInfo = new HashMap<>();
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final Map<String, Set<String>> delivered = new HashMap<>();
    private final Map<String, Set<String>> readMarks = new HashMap<>();
    private final JSONObject polls;
    private final JSONArray events = new JSONArray();
    private final JSONArray received = new JSONArray();
    private int nextPush = 1;

    StandInServer(String base, JSONObject data, File filesDir) {
        this.base = base;
        this.filesDir = filesDir;
        JSONArray list = data.optJSONArray("apps");
        for (int i = 0; list != null && i < list.length(); i++)
            apps.put(list.getJSONObject(i).getString("appId"), list.getJSONObject(i));
        list = data.optJSONArray("userState");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            userState.put(key(s.getString("appId"), s.getString("appUid")), s);
        }
        list = data.optJSONArray("pushes");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            if (!p.has("sentAt"))
                p.put("sentAt", System.currentTimeMillis() - 1000L * (list.length() - i));
            pushes.add(p);
            if (p.optBoolean("delivered"))
                delivered.computeIfAbsent("*", k -> new HashSet<>()).add(p.getString("bk"));
        }
        JSONObject marks = data.optJSONObject("readMarks");
        for (String appId : marks == null ? new HashSet<String>() : marks.keySet())
            for (String appUid : marks.getJSONObject(appId).keySet())
                for (Object id : marks.getJSONObject(appId).getJSONArray(appUid))
                    marked(appId, appUid).add(String.valueOf(id));
        inbox = data.optJSONObject("inbox") == null ? new JSONObject() : data.getJSONObject("inbox");
        rewards = data.optJSONObject("rewards") == null ? new JSONObject() : data.getJSONObject("rewards");
        polls = data.optJSONObject("polls") == null ? new JSONObject() : data.getJSONObject("polls");
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        String dataPath = null;
        String files = null;
        boolean exitOnEof = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
            else if (args[i].equals("--data")) dataPath = args[++i];
            else if (args[i].equals("--files")) files = args[++i];
            else if (args[i].equals("--exit-on-eof")) exitOnEof = true;
        }
        if (dataPath == null) {
            System.err.println("usage: StandInServer --port N --data file.json [--files dir] [--exit-on-eof]");
            System.exit(2);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        File dataFile = new File(dataPath);
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
        JSONObject data = new JSONObject(text);
        File filesDir = files != null ? new File(files)
                : new File(dataFile.getAbsoluteFile().getParentFile(), data.optString("files", "files"));
        final StandInServer server = new StandInServer(base, data, filesDir);
        http.createContext("/", server::handle);
        http.start();
        System.out.println("READY " + base);
        System.out.flush();
        if (exitOnEof) {
            // Started by a test: end with the process that holds our stdin.
            while (System.in.read() != -1) ;
            System.exit(0);
        }
    }

    private static String key(String appId, String appUid) {
        return appId + "|" + (appUid == null ? "" : appUid);
    }

    private Set<String> marked(String appId, String appUid) {
        return readMarks.computeIfAbsent(key(appId, appUid), k -> new HashSet<>());
    }

    /** The caller as the SDK names itself: app, owner, device, appUid. */
    private static final class Caller {
        String appId, ownerId, deviceId, appUid, userAgent;
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Reply error(int status, String message) {
        return json(status, new JSONObject().put("error", message));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (path.startsWith("/__test/")) {
                reply = testEndpoint(path, query);
            } else {
                JSONObject record = new JSONObject().put("method", method).put("path", path)
                        .put("query", new JSONObject(query)).put("body", body).put("at", System.currentTimeMillis());
                JSONObject headers = new JSONObject();
                for (String h : new String[]{"User-Agent", "X-App-Id", "X-Owner-Id", "X-Device-Id", "X-App-Uid", "X-Sdk-Version", "Range"})
                    if (ex.getRequestHeaders().getFirst(h) != null)
                        headers.put(h, ex.getRequestHeaders().getFirst(h));
                record.put("headers", headers);
                received.put(record);
                Caller caller = new Caller();
                caller.appId = ex.getRequestHeaders().getFirst("X-App-Id");
                caller.ownerId = ex.getRequestHeaders().getFirst("X-Owner-Id");
                caller.deviceId = ex.getRequestHeaders().getFirst("X-Device-Id") == null ? "" : ex.getRequestHeaders().getFirst("X-Device-Id");
                caller.appUid = ex.getRequestHeaders().getFirst("X-App-Uid") == null ? "" : ex.getRequestHeaders().getFirst("X-App-Uid");
                caller.userAgent = ex.getRequestHeaders().getFirst("User-Agent");
                reply = route(method, path, query, body, caller, ex.getRequestHeaders().getFirst("Range"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(400, String.valueOf(e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private Reply testEndpoint(String path, Map<String, String> query) {
        if (path.equals("/__test/received")) {
            String prefix = query.getOrDefault("path", "");
            JSONArray out = new JSONArray();
            for (int i = 0; i < received.length(); i++)
                if (received.getJSONObject(i).getString("path").startsWith(prefix))
                    out.put(received.getJSONObject(i));
            return json(200, out);
        }
        if (path.equals("/__test/state")) {
            JSONObject state = new JSONObject();
            state.put("events", events);
            state.put("devices", new JSONObject(devices));
            state.put("userState", new JSONObject(userState));
            state.put("userInfo", new JSONObject(userInfo));
            state.put("readMarks", new JSONObject(readMarks));
            state.put("delivered", new JSONObject(delivered));
            state.put("pushes", new JSONArray(pushes));
            state.put("polls", polls);
            state.put("rewards", rewards);
            return json(200, state);
        }
        return error(404, "no such test endpoint");
    }

    private Reply route(String method, String path, Map<String, String> q, String body, Caller c, String range) throws Exception {
        if (path.startsWith("/files/"))
            return file(path.substring("/files/".length()), range);
        if (method.equals("POST") && path.equals("/api/v1/auth"))
            return auth(new JSONObject(body), c);
        if (method.equals("GET") && path.equals("/api/v1/activity/results"))
            return pollResults(q);
        JSONObject app = apps.get(c.appId);
        if (app == null || !app.optString("ownerId").equals(c.ownerId))
            return error(401, "unknown app");
        if (method.equals("POST") && (path.equals("/events/v1/events") || path.equals("/events/v1/activity-events")))
            return event(path.endsWith("activity-events") ? "activity" : "analytics", new JSONObject(body), c);
        if (method.equals("POST") && path.equals("/api/v1/user/info"))
            return userInfo(new JSONObject(body), c);
        if (method.equals("POST") && path.equals("/api/v1/user/state"))
            return userState(new JSONObject(body), c);
        if (method.equals("GET") && path.equals("/api/v1/inbox"))
            return inbox(q.getOrDefault("locale", ""), c);
        if (method.equals("GET") && path.equals("/api/v1/inbox/message"))
            return inboxMessage(q.getOrDefault("msgId", ""), c);
        if (method.equals("GET") && path.equals("/api/v1/notifications"))
            return notifications(q, c);
        if (method.equals("POST") && path.equals("/api/v1/notifications/read"))
            return markRead(new JSONObject(body), c);
        if (method.equals("POST") && path.equals("/api/v1/push/status"))
            return pushStatus(new JSONObject(body), c);
        if (method.equals("POST") && path.equals("/api/v1/push/details"))
            return pushDetails(new JSONObject(body), c);
        if (path.startsWith("/api/v1/rewards"))
            return rewards(method, path.substring("/api/v1/rewards".length()), q, body, c);
        return error(404, "no such endpoint");
    }

    // ---- auth, events, user info, user state ----

    private Reply auth(JSONObject body, Caller c) {
        String appId = body.optString("appId", c.appId);
        JSONObject app = apps.get(appId);
        if (app == null || !app.optString("ownerId").equals(body.optString("ownerId", c.ownerId)))
            return error(401, "unknown app");
        String appUid = body.optString("appUid", c.appUid);
        String deviceId = body.optString("deviceId", c.deviceId);
        JSONObject device = devices.computeIfAbsent(deviceId, k -> new JSONObject().put("authCount", 0));
        device.put("appId", appId).put("appUid", appUid).put("userAgent", c.userAgent == null ? "" : c.userAgent)
                .put("sdkVersion", body.optString("sdkVersion")).put("authCount", device.getInt("authCount") + 1)
                .put("lastAuth", System.currentTimeMillis());
        // An inactive app gets appStatus alone: the SDK then reports the account as inactive.
        if (!app.optBoolean("active", true))
            return json(200, new JSONObject().put("appStatus", "false"));
        JSONObject reply = new JSONObject().put("subEventName", app.optJSONObject("subEventName") == null
                ? new JSONObject() : app.getJSONObject("subEventName"));
        JSONObject state = userState.get(key(appId, appUid));
        JSONObject info = userInfo.get(key(appId, appUid));
        reply.put("appStatus", "true")
                .put("appuidState", state == null ? 1 : state.optInt("appuidState", 1))
                .put("userIdState", state == null ? 1 : state.optInt("userIdState", 1))
                .put("data_opt", info != null && info.has("data_opt") ? info.getJSONObject("data_opt").optInt("v") : app.optInt("dataOpt"))
                .put("dismissActivities", app.optJSONArray("dismissActivities") == null ? new JSONArray() : app.getJSONArray("dismissActivities"));
        if (state != null && state.has("time"))
            reply.put("gdprUpdateTime", state.getLong("time"));
        if (app.optJSONObject("endPoints") != null)
            reply.put("endPoints", app.getJSONObject("endPoints"));
        return json(200, reply);
    }

    private Reply event(String kind, JSONObject body, Caller c) {
        events.put(new JSONObject().put("kind", kind).put("appId", c.appId).put("deviceId", c.deviceId)
                .put("appUid", c.appUid).put("receivedAt", System.currentTimeMillis()).put("body", body));
        // A poll answer counts as a vote for each selected option (ids, or indexes as text).
        JSONArray selected = body.optJSONArray("selectedOptions");
        if (kind.equals("activity") && selected != null && body.has("activityId")) {
            String activityId = String.valueOf(body.get("activityId"));
            JSONObject votes = polls.optJSONObject(activityId);
            if (votes == null)
                polls.put(activityId, votes = new JSONObject());
            for (int i = 0; i < selected.length(); i++) {
                String option = String.valueOf(selected.get(i));
                votes.put(option, votes.optInt(option) + 1);
            }
        }
        return json(200, new JSONObject());
    }

    private Reply userInfo(JSONObject body, Caller c) {
        String appUid = body.optString("appUid", c.appUid);
        JSONObject stored = userInfo.computeIfAbsent(key(c.appId, appUid), k -> new JSONObject());
        JSONArray fields = body.getJSONArray("fields");
        int n = 0;
        for (int i = 0; i < fields.length(); i++) {
            JSONObject f = fields.getJSONObject(i);
            JSONObject old = stored.optJSONObject(f.getString("k"));
            if (old == null || f.optLong("t") >= old.optLong("t")) {
                stored.put(f.getString("k"), new JSONObject().put("ft", f.opt("ft")).put("v", f.opt("v")).put("t", f.opt("t")));
                n++;
            }
        }
        return json(200, new JSONObject().put("stored", n));
    }

    private Reply userState(JSONObject body, Caller c) {
        String appUid = body.optString("appUid", c.appUid);
        JSONObject state = userState.computeIfAbsent(key(c.appId, appUid),
                k -> new JSONObject().put("appId", c.appId).put("appUid", appUid));
        state.put("appuidState", body.getInt("state")).put("time", System.currentTimeMillis());
        return json(200, new JSONObject());
    }

    // ---- campaign inbox ----

    private static boolean targets(JSONObject item, String appUid) {
        JSONArray to = item.optJSONArray("appUids");
        if (to == null)
            return true;
        for (int i = 0; i < to.length(); i++)
            if (to.optString(i).equals(appUid))
                return true;
        return false;
    }

    private JSONObject inboxData(String appId, String locale) {
        JSONObject app = inbox.optJSONObject(appId);
        if (app == null)
            return new JSONObject();
        JSONObject locales = app.optJSONObject("locales");
        return locales != null && locales.optJSONObject(locale) != null ? locales.getJSONObject(locale) : app;
    }

    private JSONArray visible(JSONArray items, Caller c) {
        JSONArray out = new JSONArray();
        Set<String> read = marked(c.appId, c.appUid);
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!targets(item, c.appUid))
                continue;
            JSONObject copy = new JSONObject(item.toString());
            copy.remove("appUids");
            if (read.contains(copy.optString("msgId")))
                copy.put("msgStatus", "1");
            out.put(copy);
        }
        return out;
    }

    private Reply inbox(String locale, Caller c) {
        JSONObject data = inboxData(c.appId, locale);
        JSONObject reply = new JSONObject();
        reply.put("notifications", visible(data.optJSONArray("notifications"), c));
        reply.put("rewards", visible(data.optJSONArray("rewards"), c));
        if (data.has("badges"))
            reply.put("badges", data.getJSONArray("badges"));
        // The rules data goes as a whole or not at all.
        if (data.has("aggregates") && data.has("aggValues") && data.has("liveRules"))
            reply.put("aggregates", data.get("aggregates")).put("aggValues", data.get("aggValues")).put("liveRules", data.get("liveRules"));
        return json(200, reply);
    }

    private Reply inboxMessage(String msgId, Caller c) {
        JSONObject app = inbox.optJSONObject(c.appId);
        List<JSONObject> variants = new ArrayList<>();
        if (app != null) {
            variants.add(app);
            JSONObject locales = app.optJSONObject("locales");
            for (String l : locales == null ? new HashSet<String>() : locales.keySet())
                variants.add(locales.getJSONObject(l));
        }
        for (JSONObject data : variants) {
            JSONArray notifications = visible(data.optJSONArray("notifications"), c);
            for (int i = 0; i < notifications.length(); i++) {
                JSONObject n = notifications.getJSONObject(i);
                if (!n.optString("msgId").equals(msgId))
                    continue;
                JSONArray matching = new JSONArray();
                JSONArray all = visible(data.optJSONArray("rewards"), c);
                for (int j = 0; j < all.length(); j++)
                    if (all.getJSONObject(j).optString("msgId").equalsIgnoreCase(msgId))
                        matching.put(all.getJSONObject(j));
                return json(200, n.put("rewards", matching));
            }
        }
        return error(404, "unknown message");
    }

    // ---- pushes ----

    private List<JSONObject> pushesFor(Caller c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : pushes)
            if (p.optString("appId").equals(c.appId) && (p.optString("appUid", "*").equals("*") || p.optString("appUid").equals(c.appUid)))
                out.add(p);
        out.sort((a, b) -> Long.compare(b.getLong("sentAt"), a.getLong("sentAt")));
        return out;
    }

    private Reply notifications(Map<String, String> q, Caller c) {
        List<JSONObject> history = pushesFor(c);
        Set<String> read = marked(c.appId, c.appUid);
        int start = q.getOrDefault("pageId", "").isEmpty() ? 0 : Integer.parseInt(q.get("pageId"));
        int limit = q.getOrDefault("limit", "").isEmpty() ? PAGE : Integer.parseInt(q.get("limit"));
        int unread = 0;
        JSONArray page = new JSONArray();
        for (int i = 0; i < history.size(); i++) {
            JSONObject p = history.get(i);
            boolean isRead = read.contains(p.getString("bk"));
            if (!isRead)
                unread++;
            if (i < start || i >= start + limit)
                continue;
            JSONObject payload = p.optJSONObject("payload") == null ? new JSONObject() : p.getJSONObject("payload");
            JSONObject item = new JSONObject().put("id", p.getString("bk")).put("msg_id", p.getString("bk"))
                    .put("message", payload.optString("alert", payload.optString("message")))
                    .put("date", String.valueOf(p.getLong("sentAt"))).put("read", isRead ? "1" : "0");
            for (String k : new String[]{"cid", "title", "emsg", "etitle", "expiry", "image_url", "layout_type", "appData",
                    "carousel_attachments", "carousel_deeplink"})
                if (payload.has(k))
                    item.put(k, payload.get(k));
            page.put(item);
        }
        // The cursor is the index after this page, never empty: past the end, the next page is empty.
        int next = Math.min(start + limit, history.size());
        return json(200, new JSONObject().put("pageId", String.valueOf(Math.max(next, start)))
                .put("unreadCount", String.valueOf(unread)).put("data", page.toString()));
    }

    private Reply markRead(JSONObject body, Caller c) {
        Set<String> known = new HashSet<>();
        for (JSONObject p : pushesFor(c))
            known.add(p.getString("bk"));
        JSONObject data = inbox.optJSONObject(c.appId);
        JSONArray notes = data == null ? null : data.optJSONArray("notifications");
        for (int i = 0; notes != null && i < notes.length(); i++)
            known.add(notes.getJSONObject(i).optString("msgId"));
        JSONArray ids = body.getJSONArray("ids");
        int n = 0;
        for (int i = 0; i < ids.length(); i++)
            if (known.contains(ids.optString(i)) && marked(c.appId, c.appUid).add(ids.optString(i)))
                n++;
        for (int i = 0; i < ids.length(); i++)
            if (known.contains(ids.optString(i)))
                return json(200, new JSONObject().put("marked", n));
        return error(404, "unknown message");
    }

    private Reply pushStatus(JSONObject body, Caller c) {
        Set<String> mine = delivered.computeIfAbsent(c.deviceId, k -> new HashSet<>());
        JSONArray messages = body.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++)
            mine.add(messages.getJSONObject(i).optString("messageId"));
        Set<String> all = delivered.getOrDefault("*", new HashSet<>());
        JSONArray data = new JSONArray();
        for (JSONObject p : pushesFor(c)) {
            String bk = p.getString("bk");
            if (mine.contains(bk) || all.contains(bk))
                continue;
            JSONObject payload = new JSONObject(p.optJSONObject("payload") == null ? "{}" : p.getJSONObject("payload").toString());
            data.put(payload.put("bk", bk).toString());
            mine.add(bk);
        }
        return json(200, new JSONObject().put("data", data));
    }

    private Reply pushDetails(JSONObject body, Caller c) {
        JSONObject payload = body.optJSONObject("pushPayload");
        JSONObject user = body.optJSONObject("userInfo");
        if (payload == null || payload.length() == 0 || user == null || user.length() == 0)
            return error(400, "pushPayload and userInfo are required");
        String bk = payload.optString("bk", "");
        if (bk.isEmpty())
            bk = "push" + (nextPush++);
        pushes.add(new JSONObject().put("bk", bk).put("appId", c.appId).put("appUid", user.optString("appUid", "*"))
                .put("payload", payload).put("tag", body.opt("tag")).put("sentAt", System.currentTimeMillis()));
        return json(200, new JSONObject().put("bk", bk));
    }

    // ---- poll results (signed URL) ----

    private Reply pollResults(Map<String, String> q) {
        JSONObject app = apps.get(q.get("appId"));
        if (app == null)
            return error(401, "unknown app");
        long ts = Long.parseLong(q.getOrDefault("ts", "0"));
        if (!totp(q.get("appId") + app.optString("ownerId"), ts).equals(q.get("sig")))
            return error(403, "bad signature");
        String activityId = q.getOrDefault("activityId", "");
        JSONObject votes = polls.optJSONObject(activityId);
        JSONArray options = new JSONArray();
        for (String option : votes == null ? new HashSet<String>() : votes.keySet())
            options.put(new JSONObject().put("id", option).put("count", votes.getInt(option)));
        return json(200, new JSONObject().put("activityId", activityId).put("options", options));
    }

    /** The SDK's signing code (utils.OtpGenerator): HmacSHA256 over ts/30, 6 digits. */
    static String totp(String secret, long ts) {
        try {
            byte[] key = hexBytes(String.format("%040x", new BigInteger(1, secret.getBytes(StandardCharsets.UTF_8))));
            byte[] msg = hexBytes(String.format("%16s", Long.toHexString(ts / 30)).replace(' ', '0'));
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "RAW"));
            byte[] h = mac.doFinal(msg);
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] hexBytes(String hex) {
        byte[] b = new BigInteger("10" + hex, 16).toByteArray();
        byte[] out = new byte[b.length - 1];
        System.arraycopy(b, 1, out, 0, out.length);
        return out;
    }

    // ---- rewards ----

    private JSONObject program(JSONObject data, String programId) {
        JSONArray programs = data.optJSONArray("programs");
        for (int i = 0; programs != null && i < programs.length(); i++)
            if (programs.getJSONObject(i).optString("programId").equals(programId))
                return programs.getJSONObject(i);
        return null;
    }

    private static JSONObject child(JSONObject parent, String name) {
        if (parent.optJSONObject(name) == null)
            parent.put(name, new JSONObject());
        return parent.getJSONObject(name);
    }

    private Reply rewards(String method, String rest, Map<String, String> q, String body, Caller c) {
        JSONObject data = child(rewards, c.appId);
        JSONObject balances = child(child(data, "balances"), c.appUid);
        if (rest.isEmpty() && method.equals("GET")) {
            JSONArray list = new JSONArray();
            JSONArray programs = data.optJSONArray("programs");
            for (int i = 0; programs != null && i < programs.length(); i++) {
                JSONObject p = programs.getJSONObject(i);
                list.put(new JSONObject().put("programId", p.optString("programId")).put("name", p.optString("name"))
                        .put("balance", balances.optInt(p.optString("programId"))));
            }
            return json(200, new JSONObject().put("programs", list));
        }
        String[] parts = rest.substring(1).split("/");
        String programId = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
        JSONObject program = program(data, programId);
        if (program == null)
            return error(404, "unknown program");
        JSONArray history = child(child(data, "history"), c.appUid).optJSONArray(programId);
        if (history == null)
            child(child(data, "history"), c.appUid).put(programId, history = new JSONArray());
        int balance = balances.optInt(programId);
        if (parts.length == 1 && method.equals("GET"))
            return json(200, new JSONObject(program.toString()).put("balance", balance));
        if (parts.length == 2 && parts[1].equals("history") && method.equals("GET")) {
            int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
            JSONArray items = new JSONArray();
            // Newest first, pages of PAGE entries starting at page 1.
            for (int i = history.length() - 1 - (page - 1) * PAGE, n = 0; i >= 0 && n < PAGE; i--, n++)
                items.put(history.get(i));
            return json(200, new JSONObject().put("programId", programId).put("page", page)
                    .put("total", history.length()).put("history", items));
        }
        if (parts.length == 2 && parts[1].equals("redeem") && method.equals("POST")) {
            JSONObject r = new JSONObject(body);
            int points = r.optInt("points");
            int quantity = r.optInt("quantity");
            if (points <= 0 || quantity <= 0)
                return error(400, "invalid points or quantity");
            if (points > balance)
                return json(400, new JSONObject().put("error", "insufficient points").put("balance", balance));
            balance -= points;
            balances.put(programId, balance);
            history.put(new JSONObject().put("points", points).put("quantity", quantity)
                    .put("remarks", r.optString("remarks")).put("at", System.currentTimeMillis()).put("balance", balance));
            return json(200, new JSONObject().put("programId", programId).put("redeemed", points)
                    .put("quantity", quantity).put("balance", balance));
        }
        return error(404, "no such endpoint");
    }

    // ---- files ----

    private Reply file(String rawName, String range) throws IOException {
        String name = URLDecoder.decode(rawName, StandardCharsets.UTF_8);
        File f = new File(filesDir, name);
        if (name.contains("..") || !f.isFile())
            return error(404, "no such file");
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".json") ? "application/json" : "application/octet-stream";
        long from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-"))
            from = Long.parseLong(range.substring(6, range.length() - 1));
        if (from >= f.length() && from > 0)
            return error(416, "range not satisfiable");
        byte[] bytes = new byte[(int) (f.length() - from)];
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(from);
            in.readFully(bytes);
        }
        Reply reply = new Reply(from > 0 ? 206 : 200, bytes, type);
        if (from > 0)
            reply.headers.put("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
        return reply;
    }
}

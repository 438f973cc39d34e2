// Stands in for the app's backend (REST, media files, chat WebSocket, pages) and the card-payment host, on 127.0.0.1:18080.
package com.galnelin.download.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class BackendServer {
    public static final String UNPAID = "{\"Success\":false,\"Message\":\"Insufficient funds\"}";
    public static final String PAID = "{\"Success\":true,\"Message\":null,\"Model\":{\"TransactionId\":1001}}";
    public static final String THREE_DS = "{\"Success\":false,\"Message\":null,\"Model\":{\"TransactionId\":1002,"
            + "\"PaReq\":\"pa-req\",\"AcsUrl\":\"http://127.0.0.1:18080/payments/acs\"}}";

    public static class User {
        public int id;
        public String token, externalId, sessionId, avatar;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, Long> offerStarts = new HashMap<>();
    }

    public final JsonArray chats = seed("chats.json"), bookmakers = seed("bookmakers.json"),
            manuals = seed("manuals.json"), offers = seed("offers.json");
    public final List<JsonObject> messages = new ArrayList<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final List<String> manualsCompleted = new ArrayList<>(), charges = new ArrayList<>();
    public volatile String chargeAnswer = UNPAID;
    /** For tests: "METHOD /path" -> the body answered instead. */
    public final Map<String, String> answers = new java.util.concurrent.ConcurrentHashMap<>();
    /** For tests: "METHOD /path" -> the status sent with its body from answers (200 when unset). */
    public final Map<String, Integer> statuses = new java.util.concurrent.ConcurrentHashMap<>();
    /** For tests: false sends a new chat socket no history, so only MessagesRest brings it. */
    public volatile boolean socketHistory = true;
    private final List<Sock> sockets = new CopyOnWriteArrayList<>();
    private final MockWebServer web = new MockWebServer();
    private int nextUser = 100;
    private long nextMessage = 1;

    private static class Sock { WebSocket ws; User user; Long chatId; }

    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        for (JsonElement m : seed("messages.json")) s.messages.add(m.getAsJsonObject());
        for (JsonObject m : s.messages) s.nextMessage = Math.max(s.nextMessage, m.get("id").getAsLong() + 1);
        s.web.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest req) { return s.handle(req); }
        });
        s.web.start(InetAddress.getByName("127.0.0.1"), 18080);
        return s;
    }

    public void shutdown() throws IOException {
        for (Sock k : sockets) k.ws.close(1001, null);
        web.shutdown();
    }

    public synchronized User user(String token) {
        for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    /** Stores a message of author in the chat and pushes it to that chat's sockets and the chat-list sockets. */
    public synchronized JsonObject post(long chatId, JsonObject author, String text, String image) {
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMessage++);
        m.addProperty("chat_id", chatId);
        m.addProperty("time", System.currentTimeMillis() / 1000);
        m.addProperty("text", text == null ? "" : text);
        m.addProperty("image", image == null || image.isEmpty() ? null : image);
        m.add("user", author);
        messages.add(m);
        JsonObject c = chat(chatId);
        c.addProperty("unread_messages_count", c.get("unread_messages_count").getAsInt() + 1);
        String frame = wrap("messages", array(Collections.singletonList(m)));
        for (Sock k : sockets) if (k.chatId == null || k.chatId == chatId) k.ws.send(frame);
        return m;
    }

    private synchronized MockResponse handle(RecordedRequest req) {
        HttpUrl url = req.getRequestUrl();
        List<String> p = url.pathSegments();
        String path = req.getMethod() + " " + url.encodedPath();
        if (answers.containsKey(path)) return new MockResponse().setResponseCode(statuses.getOrDefault(path, 200)).setBody(answers.get(path));
        if (path.equals("POST /api/token")) {
            String ext = url.queryParameter("external_id");
            User u = null;
            for (User x : users.values()) if (ext != null && ext.equals(x.externalId)) u = x;
            if (u == null) {
                u = new User();
                u.id = nextUser++;
                u.token = UUID.randomUUID().toString();
                u.externalId = ext;
                users.put(u.id, u);
            }
            u.sessionId = UUID.randomUUID().toString();
            return json(userJson(u));
        }
        if (path.startsWith("PATCH /api/users/") && p.size() == 3) {
            User u = users.get(toInt(p.get(2)));
            if (u == null) return new MockResponse().setResponseCode(404);
            String body = req.getBody().readUtf8();
            if (String.valueOf(req.getHeader("Content-Type")).contains("json")) {
                JsonObject so = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("special_offers");
                for (String id : so.keySet()) u.offerStarts.put(id, so.getAsJsonObject(id).get("started_at").getAsLong());
            } else for (String kv : body.split("&")) {
                String[] a = kv.split("=", 2);
                if (a.length == 2) u.fields.put(decode(a[0]), decode(a[1]));
            }
            return json(userJson(u));
        }
        if (path.equals("GET /api/all-chats")) return json(chatList());
        if (path.equals("GET /api/bookmakers")) return json(bookmakers);
        if (path.equals("GET /api/manuals")) return json(manuals);
        if (path.startsWith("GET /api/chats/") && p.size() == 4 && p.get(3).equals("messages")) return json(array(history(toInt(p.get(2)))));
        if (path.startsWith("GET /api/manuals-completed/") && p.size() == 3) {
            manualsCompleted.add(p.get(2));
            return json(new JsonObject());
        }
        if (path.startsWith("GET /api/special-offers/") && p.size() == 3 && "active".equals(url.queryParameter("status"))) {
            User u = users.get(toInt(p.get(2)));
            JsonArray list = new JsonArray();
            for (JsonElement e : offers) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                Long at = u == null ? null : u.offerStarts.get(o.get("id").getAsString());
                o.getAsJsonObject("pivot").add("started_at", at == null ? JsonNull.INSTANCE : new JsonPrimitive(at));
                list.add(o);
            }
            JsonObject r = new JsonObject();
            r.add("special_offers", list);
            return json(r);
        }
        if (path.equals("POST /api/upload")) {
            String name = req.getHeader("filename");
            User u = user(String.valueOf(req.getHeader("Authorization")));
            String file = "uploads/" + (uploads.size() + 1) + "-" + (name == null ? "file" : name.replaceAll("[^\\w.-]", "_"));
            uploads.put(file, req.getBody().readByteArray());
            if (name != null && u != null) u.avatar = file;
            JsonObject r = new JsonObject();
            r.addProperty("file", file);
            return json(r);
        }
        if (path.startsWith("GET /files/")) {
            String file = url.encodedPath().substring(7);
            byte[] data = uploads.containsKey(file) ? uploads.get(file) : read("files/" + file);
            if (data == null) return new MockResponse().setResponseCode(404);
            String type = file.endsWith(".png") ? "image/png" : file.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
        }
        if (path.equals("GET /ws/chat")) return new MockResponse().withWebSocketUpgrade(socket(url));
        if (path.equals("GET /terms")) return html("<h1>Terms of use</h1><p>Stand-in terms page.</p>");
        if (path.equals("GET /go")) {
            String to = String.valueOf(url.queryParameter("url")).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
            return html("<p>Redirect to <a href=\"" + to + "\">" + to + "</a></p>");
        }
        if (path.equals("POST /payments/cards/charge")) {
            charges.add(req.getBody().readUtf8());
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(chargeAnswer);
        }
        return new MockResponse().setResponseCode(404);
    }

    private WebSocketListener socket(HttpUrl url) {
        Sock k = new Sock();
        String chat = url.queryParameter("chat_id");
        k.chatId = chat == null ? null : Long.valueOf(chat);
        return new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response r) {
                synchronized (BackendServer.this) {
                    k.ws = ws;
                    k.user = user(String.valueOf(url.queryParameter("token")));
                    if (k.user == null) ws.send(error("unknown token"));
                    else if (k.chatId != null && chat(k.chatId) == null) ws.send(error("unknown chat"));
                    else {
                        sockets.add(k);
                        if (k.chatId == null || socketHistory) ws.send(k.chatId == null ? wrap("chats", chatList()) : wrap("messages", array(history(k.chatId))));
                    }
                }
            }

            @Override public void onMessage(WebSocket ws, String text) {
                if (!sockets.contains(k) || k.chatId == null) { ws.send(error("no chat")); return; }
                JsonObject in = JsonParser.parseString(text).getAsJsonObject();
                JsonObject author = new JsonObject();
                author.addProperty("id", k.user.id);
                author.addProperty("first_name", k.user.fields.get("first_name"));
                author.addProperty("avatar", k.user.avatar);
                post(k.chatId, author, str(in, "text"), "image".equals(str(in, "type")) ? str(in, "image") : null);
            }

            @Override public void onClosing(WebSocket ws, int code, String reason) { sockets.remove(k); ws.close(1000, null); }

            @Override public void onFailure(WebSocket ws, Throwable t, Response r) { sockets.remove(k); }
        };
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.fields.get("first_name"));
        o.addProperty("phone", u.fields.get("phone"));
        o.addProperty("avatar", u.avatar);
        o.addProperty("user_link", "http://127.0.0.1:18080/go?uid=" + u.id);
        o.addProperty("external_id", u.externalId);
        o.addProperty("session_id", u.sessionId);
        return o;
    }

    private JsonObject chat(long id) {
        for (JsonElement c : chats) if (c.getAsJsonObject().get("id").getAsLong() == id) return c.getAsJsonObject();
        return null;
    }

    private JsonArray chatList() {
        JsonArray list = chats.deepCopy();
        for (JsonElement e : list) {
            List<JsonObject> h = history(e.getAsJsonObject().get("id").getAsLong());
            if (h.isEmpty()) continue;
            e.getAsJsonObject().add("last_message", h.get(h.size() - 1));
            e.getAsJsonObject().add("last_message_at", h.get(h.size() - 1).get("time"));
        }
        return list;
    }

    private List<JsonObject> history(long chatId) {
        List<JsonObject> h = new ArrayList<>();
        for (JsonObject m : messages) if (m.get("chat_id").getAsLong() == chatId) h.add(m);
        return h;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>" + body + "</body></html>");
    }

    private static String wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o.toString();
    }

    private static String error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int toInt(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] read(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonArray seed(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }
}

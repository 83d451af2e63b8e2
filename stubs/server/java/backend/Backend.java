/*
 * Stand-in for the app's backend and for its SMS gateway: not part of the app. A small HTTP server
 * (JDK com.sun.net.httpserver + Gson) that answers every `?api/<name>/<key>/1` call the app makes,
 * whatever the host or key, routing on <name>. Users, SMS codes, uploads and the per-member stores
 * live in memory per server instance; catalogue and content come from a JSON data file read at start.
 * Run on its own: java backend.Backend [dataFile] [port]  (defaults stubs/server/sample-data.json 8080).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {

    /** Default page size when a caller sends page but no pagesize (the app's PAGE_SIZE is 10). */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private static final Pattern UPLOAD_REF = Pattern.compile("(^|[,\"'])/uploads/");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Api> routes = new HashMap<String, Api>();
    private final JsonObject data;

    // ---- state, per server instance ----
    private final Map<Integer, Member> members = new LinkedHashMap<Integer, Member>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Set<String> smsVerified = new HashSet<String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int uploadSeq;
    private final Map<String, List<JsonObject>> stores = new HashMap<String, List<JsonObject>>();
    private final Map<String, Integer> idSeqs = new HashMap<String, Integer>();
    private final Random random = new Random();

    private HttpServer server;

    // =====================================================================================
    // start / stop
    // =====================================================================================

    private Backend(File dataFile) throws IOException {
        if (!dataFile.isFile()) {
            throw new IOException("backend data file not found: " + dataFile.getAbsolutePath());
        }
        Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        for (JsonElement e : list("members")) {
            Member m = gson.fromJson(e, Member.class);
            members.put(m.mid, m);
        }
        // each route class calls b.route(name, api) for its api names
        AccountApi.register(this);
        ContentApi.register(this);
        ShopApi.register(this);
        OrderApi.register(this);
        ServiceApi.register(this);
        HallApi.register(this);
        CommentApi.register(this);
    }

    /** Starts a backend on 127.0.0.1 (port 0 = a free port) serving the given data file. */
    public static Backend start(int port, File dataFile) throws IOException {
        final Backend b = new Backend(dataFile);
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.setExecutor(Executors.newFixedThreadPool(4));
        b.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                b.handle(ex);
            }
        });
        b.server.start();
        return b;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for -Danna.server. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws IOException {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/server/sample-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        Backend b = start(port, dataFile);
        System.out.println("Backend stand-in serving " + dataFile.getPath() + " at " + b.url());
        System.out.println("Run the app with -Danna.server=" + b.url());
    }

    // =====================================================================================
    // routing
    // =====================================================================================

    /** Registers a route under an api name; a name may be registered only once. */
    public synchronized void route(String name, Api api) {
        if (routes.containsKey(name)) {
            throw new IllegalStateException("api registered twice: " + name);
        }
        routes.put(name, api);
    }

    private void handle(HttpExchange ex) throws IOException {
        // one request per connection: the app's HTTP client never reuses a connection this server
        // may already have closed
        ex.getResponseHeaders().set("Connection", "close");
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            if (path != null && path.startsWith("/uploads/") && query == null) {
                serveFile(ex, path.substring("/uploads/".length()));
                return;
            }
            if (query == null || !query.startsWith("api/")) {
                send(ex, 404, fail("not an api call: " + ex.getRequestURI()), base);
                return;
            }
            String[] pieces = query.split("&");
            String[] segments = decode(pieces[0]).split("/");
            String name = segments.length > 1 ? segments[1] : "";
            Req req = new Req(name, base);
            for (int k = 1; k < pieces.length; k++) {
                addPair(req, pieces[k]);
            }
            readBody(ex, req);
            Api api;
            synchronized (this) {
                api = routes.get(name);
            }
            if (api == null) {
                send(ex, 404, fail("unknown api: " + name), base);
                return;
            }
            Object result;
            try {
                synchronized (this) {
                    result = api.call(req);
                }
            } catch (Exception e) {
                System.err.println("[backend] " + req + " failed:");
                e.printStackTrace();
                send(ex, 500, fail("服务器错误: " + e), base);
                return;
            }
            send(ex, 200, result, base);
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int code, Object result, String base) throws IOException {
        JsonElement tree = absolute(gson.toJsonTree(result), base);
        byte[] bytes = gson.toJson(tree).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * A copy of a reply in which every reference to this server's files ("/uploads/..." at the
     * start of a string, after a comma or after a quote) is made absolute, as the app loads images
     * from such URLs as they come.
     */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) {
            return e;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue(), base));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(absolute(item, base));
            }
            return copy;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isString() && p.getAsString().contains("/uploads/")) {
            Matcher m = UPLOAD_REF.matcher(p.getAsString());
            return new JsonPrimitive(m.replaceAll("$1" + Matcher.quoteReplacement(base) + "/uploads/"));
        }
        return p;
    }

    // ---- request parsing ----

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void addPair(Req req, String pair) {
        if (pair.isEmpty()) {
            return;
        }
        int eq = pair.indexOf('=');
        if (eq < 0) {
            req.add(decode(pair), "");
        } else {
            req.add(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(req, body, boundary(type));
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                addPair(req, pair);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary: " + contentType);
    }

    /** multipart/form-data as async-http's RequestParams sends it: text parts and file parts. */
    private static void parseMultipart(Req req, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break; // closing delimiter
            }
            int headersStart = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), pos) + 2;
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersStart < 2 || headersEnd < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                contentEnd = body.length;
            }
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);

            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    fileName = headerParam(line, "filename");
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.addFile(name, new Req.Part(fileName, content));
                } else {
                    req.add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = contentEnd < body.length ? contentEnd + 2 : -1;
        }
    }

    private static String headerParam(String line, String param) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + param + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        if (bytes == null && name.startsWith("sample/") && name.endsWith(".png")) {
            bytes = placeholderPng(name);
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    /** The sample data's pictures (/uploads/sample/*.png): a small solid-colour PNG per name. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
        int rgb = color.getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // =====================================================================================
    // state accessors for route classes (and tests)
    // =====================================================================================

    /** The whole data file, live (changes are seen by later calls). */
    public JsonObject data() {
        return data;
    }

    /** A top-level array of the data file, live; an absent key gives a new empty array. */
    public synchronized JsonArray list(String key) {
        JsonElement e = data.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The object with "id" == id in the data file's array under key, or null. */
    public synchronized JsonObject find(String key, int id) {
        for (JsonElement e : list(key)) {
            if (e.isJsonObject() && e.getAsJsonObject().has("id")
                    && String.valueOf(id).equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- members ----

    public synchronized Member member(int mid) {
        return members.get(mid);
    }

    public synchronized Member memberByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (mobile.equals(m.mobile)) {
                return m;
            }
        }
        return null;
    }

    /** Adds a member with this mobile (also its userid) and password; nickname is the mobile. */
    public synchronized Member addMember(String mobile, String password) {
        Member m = new Member();
        m.mid = nextId("members");
        m.userid = mobile;
        m.mobile = mobile;
        m.password = password;
        m.nickname = mobile;
        m.realname = "";
        m.face = "";
        members.put(m.mid, m);
        return m;
    }

    // ---- SMS gateway ----

    /** Sends (prints) a new 6-digit code for mobile+usage; it replaces any earlier one. */
    public synchronized String sendSms(String mobile, String usage) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + usage, code);
        smsVerified.remove(mobile + "|" + usage);
        System.out.println("[SMS] " + mobile + " " + usage + " " + code);
        return code;
    }

    /** The code last sent to mobile for usage, or null (for tests: the app never sees it). */
    public synchronized String smsCode(String mobile, String usage) {
        return smsCodes.get(mobile + "|" + usage);
    }

    /** Checks a code; a right one marks mobile+usage as verified. */
    public synchronized boolean checkSms(String mobile, String usage, String code) {
        String sent = smsCodes.get(mobile + "|" + usage);
        if (sent != null && sent.equals(code)) {
            smsVerified.add(mobile + "|" + usage);
            return true;
        }
        return false;
    }

    /** Whether a right code was checked for mobile+usage since it was sent. */
    public synchronized boolean smsVerified(String mobile, String usage) {
        return smsVerified.contains(mobile + "|" + usage);
    }

    /** Uses up the code of mobile+usage (after the action it guarded). */
    public synchronized void clearSms(String mobile, String usage) {
        smsCodes.remove(mobile + "|" + usage);
        smsVerified.remove(mobile + "|" + usage);
    }

    // ---- uploads ----

    /** Keeps an uploaded file and returns its absolute URL: base + /uploads/<n>.<ext>. */
    public synchronized String saveUpload(byte[] bytes, String ext, String base) {
        String name = (++uploadSeq) + "." + ext;
        uploads.put(name, bytes);
        return base + "/uploads/" + name;
    }

    /** The bytes of an uploaded file by its name (<n>.<ext>), or null. */
    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- generic stores ----

    /** A global store (e.g. comments, halls applied for), live and mutable; created empty. */
    public synchronized List<JsonObject> store(String name) {
        List<JsonObject> list = stores.get(name);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            stores.put(name, list);
        }
        return list;
    }

    /** The data file's array under name, then the store of that name (records made since). */
    public synchronized List<JsonObject> records(String name) {
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : list(name)) {
            all.add(e.getAsJsonObject());
        }
        all.addAll(store(name));
        return all;
    }

    /** A per-member store (e.g. addresses, cart, orders of mid), live and mutable; created empty. */
    public synchronized List<JsonObject> store(String name, int mid) {
        return store(name + "#" + mid);
    }

    /**
     * The next id of a sequence: 1, 2, ... or, when the data file has an array under the same name,
     * continuing after its highest "id".
     */
    public synchronized int nextId(String name) {
        Integer last = idSeqs.get(name);
        if (last == null) {
            last = 0;
            for (JsonElement e : list(name)) {
                if (e.isJsonObject() && e.getAsJsonObject().has("id")) {
                    last = Math.max(last, e.getAsJsonObject().get("id").getAsInt());
                } else if (e.isJsonObject() && e.getAsJsonObject().has("mid")) {
                    last = Math.max(last, e.getAsJsonObject().get("mid").getAsInt());
                }
            }
        }
        last = last + 1;
        idSeqs.put(name, last);
        return last;
    }

    // =====================================================================================
    // reply helpers
    // =====================================================================================

    /** {"ret":1,"msg":"成功"} */
    public static JsonObject ok() {
        return reply(1, "成功");
    }

    /** {"ret":1,"msg":"成功","data":data} */
    public static JsonObject ok(Object data) {
        JsonObject o = ok();
        o.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        return o;
    }

    /** {"ret":0,"msg":msg} */
    public static JsonObject fail(String msg) {
        return reply(0, msg);
    }

    public static JsonObject reply(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    /**
     * The page the caller asked for (page 1-based, pagesize default 10), as a new array; the
     * whole list when neither page nor pagesize was sent; empty past the end.
     */
    public static JsonArray page(Req r, JsonArray all) {
        JsonArray out = new JsonArray();
        int[] range = range(r, all.size());
        for (int k = range[0]; k < range[1]; k++) {
            out.add(all.get(k));
        }
        return out;
    }

    /** Same as page(Req, JsonArray) for a list (e.g. a store). */
    public static <T> List<T> page(Req r, List<T> all) {
        int[] range = range(r, all.size());
        return new ArrayList<T>(all.subList(range[0], range[1]));
    }

    private static int[] range(Req r, int size) {
        if (!r.has("page") && !r.has("pagesize")) {
            return new int[]{0, size};
        }
        int page = Math.max(1, r.i("page", 1));
        int pageSize = r.i("pagesize", DEFAULT_PAGE_SIZE);
        if (pageSize <= 0) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
        long from = Math.min((long) (page - 1) * pageSize, size);
        long to = Math.min(from + pageSize, size);
        return new int[]{(int) from, (int) to};
    }

    /** {"items":[the page],"total":all.size()} for replies the app reads as data.items. */
    public static JsonObject items(Req r, JsonArray all) {
        JsonObject o = new JsonObject();
        o.add("items", page(r, all));
        o.addProperty("total", all.size());
        return o;
    }

    /** The objects of a whose field, as a string, equals value (a new array). */
    public static JsonArray where(JsonArray a, String field, Object value) {
        JsonArray out = new JsonArray();
        String v = String.valueOf(value);
        for (JsonElement e : a) {
            if (e.isJsonObject()) {
                JsonElement f = e.getAsJsonObject().get(field);
                if (f != null && f.isJsonPrimitive() && v.equals(f.getAsString())) {
                    out.add(e);
                }
            }
        }
        return out;
    }
}

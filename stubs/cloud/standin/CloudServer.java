// Stands in for the vendor cloud (REST API under /api/app/v1, sensor firmware under /api/hw/pls/v1, web pages): an in-memory HTTP/1.1 server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

public class CloudServer {
    private static final String APP = "/api/app/v1/";
    private static final String HW = "/api/hw/pls/v1/";
    private static final int TOKEN_SECONDS = 30 * 24 * 3600;
    private static final int SELF_LEARNING_READINGS = 24;

    /** A login whose version is below this is refused with "please update your APP". */
    public String minVersion = "1.0";
    /** A login whose version is below this gets need_update. */
    public String latestVersion = "1.0";
    /** The sensor firmware the update check offers. */
    public String sensorFirmwareVersion = "2.0.0";
    /** Publishes (topic, JSON payload) on the broker; set by the broker stand-in. */
    public BiConsumer<String, String> mqttOut = (topic, payload) -> { };
    /** Whether the product with this serial is reachable; a new sensor needs it, a new device is in setup until it is. */
    public Predicate<String> productOnline = serial -> true;
    /** The valve current and voltage that the product with this serial reports, or null; set by StandIns. */
    public Function<String, double[]> valveReading = serial -> null;
    /** A city's weather for today and the next days in a user unit (US, CA, SI); set by the weather stand-in. */
    public BiFunction<String, String, JsonArray> forecast = (city, unit) -> new JsonArray();

    private final ServerSocket server;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean running = true;
    private final Plan plan = new Plan(this);
    private int lastId = 1000;

    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
    final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    final Map<Integer, JsonObject> zones = new LinkedHashMap<>();
    final Map<Integer, JsonObject> programs = new LinkedHashMap<>();
    final Map<Integer, JsonObject> constraints = new LinkedHashMap<>();
    final Map<Integer, JsonObject> weatherConstraints = new LinkedHashMap<>();
    final Map<Integer, JsonObject> sensors = new LinkedHashMap<>();
    final Map<Integer, JsonObject> shares = new LinkedHashMap<>();
    final Map<Integer, JsonObject> notifications = new LinkedHashMap<>();
    final Map<Integer, JsonObject> regulations = new LinkedHashMap<>();
    final Map<Integer, JsonObject> skips = new LinkedHashMap<>();
    final List<JsonObject> manual = new ArrayList<>();
    final List<JsonObject> rains = new ArrayList<>();
    final List<JsonObject> logs = new ArrayList<>();
    /** Per sensor id: {epoch ms, moisture, temperature, illumination}. */
    final Map<Integer, List<double[]>> readings = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> phones = new HashMap<>();
    private final Map<Integer, Integer> lastGroup = new HashMap<>();
    private final Map<String, Integer> keyIds = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final byte[] plantPhoto;
    private final List<JsonObject> zipcodes = new ArrayList<>();
    private final JsonArray plants;
    private final JsonArray regulationTable;

    private static final class Req {
        String method, path, host;
        Map<String, String> q = new HashMap<>();
        Map<String, String> h = new HashMap<>();
        JsonObject body;
        final List<Runnable> after = new ArrayList<>();
    }

    private static final class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(400, code, message);
    }

    private CloudServer(int port) throws IOException {
        for (JsonElement e : load("zipcodes.json")) zipcodes.add(e.getAsJsonObject());
        plants = load("plants.json");
        regulationTable = load("regulations.json");
        try (InputStream in = open("plant.png")) {
            plantPhoto = in == null ? new byte[0] : in.readAllBytes();
        }
        // The server listens on the loopback address only, so only clients on this machine reach
        // it, unlike the vendor cloud, which the app reaches over the internet.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "cloud-standin");
        t.setDaemon(true);
        t.start();
    }

    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        CloudServer cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("cloud on 127.0.0.1:" + cloud.port());
        Thread.currentThread().join();
    }

    /** Serials of every device and sensor the cloud holds. */
    public synchronized List<String> deviceSerials() {
        List<String> list = new ArrayList<>();
        for (JsonObject d : devices.values()) list.add(J.str(d, "serial", ""));
        for (JsonObject s : sensors.values()) list.add(J.str(s, "serial", ""));
        return list;
    }

    /** Records a reading a sensor reported now (for sensor_data, the zone's readings and the statistics). */
    public synchronized void addSensorData(String serial, double moisture, double temperature, double illumination) {
        JsonObject s = sensorBySerial(serial);
        if (s == null) return;
        List<double[]> list = readings.get(s.get("id").getAsInt());
        if (list == null) readings.put(s.get("id").getAsInt(), list = new ArrayList<>());
        list.add(new double[]{System.currentTimeMillis(), moisture, temperature, illumination});
    }

    /** The group's weather at its city for today and the next days, in the unit US, CA or SI (°C, mm, m/s). */
    public synchronized JsonArray weathers(int gid, String unit) {
        JsonObject address = J.obj();
        if (groups.containsKey(gid)) address = groups.get(gid).getAsJsonObject("setting").getAsJsonObject("address");
        JsonArray list = forecast.apply(J.str(address, "city", ""), unit);
        for (JsonElement w : list) w.getAsJsonObject().addProperty("id", idFor("weather/" + gid + "/" + J.str(w.getAsJsonObject(), "date", "")));
        return list;
    }

    int nextId() {
        return ++lastId;
    }

    /** A stable id for a derived schedule or event, named by its key. */
    int idFor(String key) {
        Integer id = keyIds.get(key);
        if (id == null) keyIds.put(key, id = nextId());
        return id;
    }

    private static InputStream open(String name) throws IOException {
        File f = new File("stubs/cloud/standin/" + name);
        return f.exists() ? Files.newInputStream(f.toPath()) : CloudServer.class.getResourceAsStream(name);
    }

    private static JsonArray load(String name) {
        try {
            InputStream in = open(name);
            if (in == null) return new JsonArray();
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return J.GSON.fromJson(r, JsonArray.class);
            }
        } catch (IOException e) {
            return new JsonArray();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                open.add(s);
                Thread t = new Thread(() -> serve(s), "cloud-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') b.write(c);
        if (c == -1 && b.size() == 0) return null;
        String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int k = in.read(buf, off, n - off);
            if (k < 0) throw new IOException("body cut short");
            off += k;
        }
        return buf;
    }

    private static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length) {
                try {
                    b.write(Integer.parseInt(new String(raw, i + 1, 2, StandardCharsets.US_ASCII), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException e) {
                    // a lone '%' stays as it is
                }
            }
            b.write(raw[i]);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private void serve(Socket sock) {
        try {
            sock.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            while (running) {
                String line = readLine(in);
                if (line == null) break;
                if (line.isEmpty()) continue;
                Req r = new Req();
                // The app sends some URLs unencoded (spaces, brackets), so the target is what lies between the first and last space.
                int a = line.indexOf(' ');
                int b = line.lastIndexOf(' ');
                r.method = a < 0 ? line : line.substring(0, a);
                String target = a < 0 || b <= a ? "/" : line.substring(a + 1, b).trim();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int i = h.indexOf(':');
                    if (i > 0) r.h.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
                }
                byte[] body = new byte[0];
                if ("chunked".equalsIgnoreCase(r.h.get("transfer-encoding"))) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) all.write(readN(in, n));
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers
                    }
                    body = all.toByteArray();
                } else if (r.h.containsKey("content-length")) {
                    body = readN(in, Integer.parseInt(r.h.get("content-length")));
                }
                int q = target.indexOf('?');
                r.path = decode(q < 0 ? target : target.substring(0, q));
                if (q >= 0) {
                    for (String p : target.substring(q + 1).split("&")) {
                        int e = p.indexOf('=');
                        if (!p.isEmpty()) r.q.put(decode(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : decode(p.substring(e + 1)));
                    }
                }
                r.host = r.h.containsKey("host") ? r.h.get("host") : "127.0.0.1:" + port();
                Resp resp;
                try {
                    r.body = J.parse(new String(body, StandardCharsets.UTF_8));
                    resp = handle(r);
                } catch (RuntimeException e) {
                    resp = error(400, 400, "Bad request: " + e.getMessage());
                }
                boolean close = "close".equalsIgnoreCase(r.h.get("connection"));
                String head = "HTTP/1.1 " + resp.code + " " + (resp.code == 200 ? "OK" : resp.code == 404 ? "Not Found" : resp.code == 401 ? "Unauthorized" : "Bad Request")
                        + "\r\nContent-Type: " + resp.type + "\r\nContent-Length: " + resp.body.length
                        + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.US_ASCII));
                out.write(resp.body);
                out.flush();
                for (Runnable run : r.after) {
                    try {
                        run.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                if (close) break;
            }
        } catch (IOException | RuntimeException e) {
            // the client went away
        } finally {
            open.remove(sock);
            try {
                sock.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static Resp json(int code, JsonObject o) {
        return new Resp(code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Resp error(int status, int code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(J.obj("code", code, "message", message));
        return json(status, J.obj("status", "ERROR", "errors", errors));
    }

    private Resp handle(Req r) {
        try {
            if (r.path.startsWith(APP)) {
                JsonElement data;
                synchronized (this) {
                    data = app(r);
                }
                return json(200, J.obj("status", "OK", "data", data == null ? new JsonObject() : data));
            }
            synchronized (this) {
                if (r.path.startsWith(HW) && r.path.endsWith("/update.json")) return json(200, J.obj("status", "OK", "data", firmwareCheck(r)));
                byte[] f = files.get(r.path.substring(1));
                if (f != null) return new Resp(200, r.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", f);
            }
            if (r.path.startsWith("/api/")) return error(404, 404, "No such resource: " + r.path);
            // every catalogue photo (plants.json's plants/N.png) is the one placeholder beside plants.json
            if (r.path.startsWith("/plants/") && r.path.endsWith(".png")) return new Resp(200, "image/png", plantPhoto);
            return page(r);
        } catch (Fail f) {
            return error(f.status, f.code, f.getMessage());
        }
    }

    /** The vendor's web pages (support, terms, privacy, refer, subscription): a plain page naming the page asked for. */
    private Resp page(Req r) {
        String p = r.path.replaceAll("/+$", "");
        String name = p.isEmpty() ? "home" : p.substring(1).replaceAll("\\.[A-Za-z]+$", "").replace("/", " / ");
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> e : r.q.entrySet()) q.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(name) + "</title></head><body><h1>"
                + esc(name) + "</h1><p>Page " + esc(r.path) + "</p><ul>" + q + "</ul></body></html>";
        return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- routing

    private JsonElement app(Req r) {
        String[] s = r.path.substring(APP.length()).replaceAll("\\.json$", "").split("/");
        String m = r.method;
        int n = s.length;
        switch (s[0]) {
            case "login":
                return login(r.body);
            case "signup":
                return signup(r.body);
            case "recover":
                if (userByName(J.str(r.body, "name", "")) == null) throw fail(1020, "No account with this name or email");
                return null;
            case "test":
                return null;
            case "countries":
                return countries();
            case "zipcode_infos":
                return n == 1 ? addZipcode(r.body) : J.obj("zipcode_info", zipcode(s[1], r.q.get("country")));
            case "plants":
                return n == 1 ? J.obj("plants", plantList(r.q.get("category"))) : J.obj("plant", plant(s[1]));
            default:
                break;
        }
        int uid = auth(r);
        JsonObject user = users.get(uid);
        switch (s[0]) {
            case "profile":
                if (r.body.has("unit")) user.addProperty("unit", J.str(r.body, "unit", "SI"));
                if (r.body.has("lang")) user.addProperty("lang", J.str(r.body, "lang", "EN"));
                return null;
            case "password":
                checkPassword(user, r.body);
                if (J.str(r.body, "new_password", "").isEmpty()) throw fail(1031, "The new password can't be blank");
                user.addProperty("_pw", J.str(r.body, "new_password", ""));
                return null;
            case "email":
                checkPassword(user, r.body);
                if (r.body.has("email")) user.addProperty("email", checkEmail(J.str(r.body, "email", ""), uid));
                return null;
            case "index":
                return index(uid, -1);
            case "groups":
                return group(uid, r, s);
            case "devices":
                if (n == 1 && m.equals("POST")) return addDevice(uid, r.body);
                if (n == 2 && m.equals("PUT")) return updateDevice(item(devices, s[1], uid), r.body);
                if (n == 2 && m.equals("DELETE")) return deleteDevice(item(devices, s[1], uid));
                break;
            case "zones":
                if (n == 2 && m.equals("PUT")) {
                    J.merge(item(zones, s[1], uid), r.body);
                    return null;
                }
                if (n == 3 && s[2].equals("photo")) return photo(item(zones, s[1], uid), r.body);
                if (n == 3 && s[2].equals("model")) return J.obj("model", estimate(item(zones, s[1], uid), r.q));
                break;
            case "programs":
            case "constraints":
            case "weather_constraints":
                return rule(s[0], uid, r, s);
            case "sensors":
                if (n == 1 && m.equals("POST")) return addSensor(uid, r);
                if (n == 2 && m.equals("PUT")) {
                    J.merge(item(sensors, s[1], uid), r.body);
                    return null;
                }
                if (n == 2 && m.equals("DELETE")) return deleteSensor(item(sensors, s[1], uid));
                if (n == 3 && s[2].equals("reset_sl")) {
                    item(sensors, s[1], uid).addProperty("_reset", System.currentTimeMillis());
                    return null;
                }
                if (n == 3 && s[2].equals("sensor_data")) return J.obj("sensor_data", sensorData(item(sensors, s[1], uid), r.q));
                break;
            case "notifications":
                return notification(uid, r, s);
            case "phones":
                if (n == 1) phones.put(J.str(r.body, "token", ""), uid);
                else if (n == 2 && m.equals("DELETE")) phones.remove(s[1]);
                else if (n == 3 && s[2].equals("log")) logs.add(J.obj("user_id", uid, "token", s[1], "version", J.str(r.body, "version", ""), "data", J.str(r.body, "data", "")));
                return null;
            default:
                break;
        }
        throw new Fail(404, 404, "No such resource: " + m + " " + r.path);
    }

    /** The group-id header the app sends when it has a current group; -1 without one. */
    private static int headerGroup(Req r) {
        try {
            return Integer.parseInt(r.h.containsKey("group-id") ? r.h.get("group-id").trim() : "-1");
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private int auth(Req r) {
        String a = r.h.get("authorization");
        String token = a != null && a.startsWith("Bearer ") ? a.substring(7).trim() : "";
        Integer uid = tokens.get(token);
        if (uid == null || !users.containsKey(uid)) throw new Fail(401, 401, "Please sign in again");
        return uid;
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject userByName(String name) {
        for (JsonObject u : users.values()) {
            if (J.str(u, "name", "").equalsIgnoreCase(name) || J.str(u, "email", "").equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    private String checkEmail(String email, int uid) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(1002, "Email is invalid");
        for (JsonObject u : users.values()) {
            if (u.get("id").getAsInt() != uid && J.str(u, "email", "").equalsIgnoreCase(email)) throw fail(1003, "Email has already been taken");
        }
        return email;
    }

    private static void checkPassword(JsonObject user, JsonObject body) {
        if (!J.str(user, "_pw", "").equals(J.str(body, "password", ""))) throw fail(1030, "The current password is incorrect");
    }

    private JsonElement signup(JsonObject b) {
        String name = J.str(b, "name", "").trim();
        if (name.isEmpty()) throw fail(1000, "Name can't be blank");
        for (JsonObject u : users.values()) {
            if (J.str(u, "name", "").equalsIgnoreCase(name)) throw fail(1001, "Name has already been taken");
        }
        String email = checkEmail(J.str(b, "email", "").trim(), -1);
        if (J.str(b, "password", "").isEmpty()) throw fail(1004, "Password can't be blank");
        int id = nextId();
        JsonObject u = J.obj("id", id, "name", name, "email", email, "first_name", "", "last_name", "", "role", "REGULAR",
                "unit", "SI", "lang", "EN", "default_lang", false, "_pw", J.str(b, "password", ""),
                "_valid_to", System.currentTimeMillis() + 365L * 24 * 3600 * 1000);
        users.put(id, u);
        return J.pub(u);
    }

    private JsonElement login(JsonObject b) {
        String version = J.str(b, "version", "");
        if (J.compareVersions(version, minVersion) < 0) {
            throw fail(1011, "Version " + version + " is no longer supported, please update your APP");
        }
        JsonObject u = userByName(J.str(b, "name", "").trim());
        if (u == null || !J.str(u, "_pw", "").equals(J.str(b, "password", ""))) throw fail(1010, "Invalid user name or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.get("id").getAsInt());
        return J.obj("access_token", token, "expires_in", TOKEN_SECONDS,
                "need_update", J.compareVersions(version, latestVersion) < 0, "version", latestVersion);
    }

    // ---------------------------------------------------------------- groups and the index

    private boolean canSee(int uid, int gid) {
        JsonObject g = groups.get(gid);
        if (g == null) return false;
        if (J.num(g, "_owner", -1) == uid) return true;
        for (JsonObject s : shares.values()) {
            if (J.num(s, "_gid", -1) == gid && J.num(s, "_uid", -1) == uid) return true;
        }
        return false;
    }

    private JsonObject visibleGroup(int uid, int gid) {
        if (!canSee(uid, gid)) throw fail(1100, "Group " + gid + " not found");
        return groups.get(gid);
    }

    /** The group an item belongs to. */
    private int gidOf(Map<Integer, JsonObject> map, JsonObject o) {
        if (map == devices || map == sensors) return J.num(o, "group_id", -1);
        if (map == zones) {
            JsonObject d = devices.get(J.num(o, "device_id", -1));
            return d == null ? -1 : J.num(d, "group_id", -1);
        }
        return J.num(o, "_gid", -1);
    }

    private JsonObject item(Map<Integer, JsonObject> map, String id, int uid) {
        JsonObject o = map.get(Integer.parseInt(id.trim()));
        if (o == null || !canSee(uid, gidOf(map, o))) throw fail(1101, "Item " + id + " not found");
        return o;
    }

    private List<Integer> usersOf(int gid) {
        List<Integer> list = new ArrayList<>();
        list.add(J.num(groups.get(gid), "_owner", -1));
        for (JsonObject s : shares.values()) {
            if (J.num(s, "_gid", -1) == gid) list.add(J.num(s, "_uid", -1));
        }
        return list;
    }

    private List<JsonObject> groupDevices(int gid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : devices.values()) {
            if (J.num(d, "group_id", -1) == gid) list.add(d);
        }
        return list;
    }

    private List<JsonObject> groupZones(int gid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject z : zones.values()) {
            if (gidOf(zones, z) == gid) list.add(z);
        }
        return list;
    }

    private static List<JsonObject> ofGroup(Map<Integer, JsonObject> map, int gid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : map.values()) {
            if (J.num(o, "_gid", J.num(o, "group_id", -1)) == gid) list.add(o);
        }
        return list;
    }

    private static JsonArray pubAll(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(J.pub(o));
        return a;
    }

    private String masterSerial(int gid) {
        JsonObject master = devices.get(gid);
        if (master == null && !groupDevices(gid).isEmpty()) master = groupDevices(gid).get(0);
        return master == null ? null : J.str(master, "serial", null);
    }

    /** Queues an MQTT message on the group's <masterSerial>/user topic, sent after the HTTP answer. */
    private void publish(Req r, int gid, String action, JsonObject params) {
        String serial = masterSerial(gid);
        String topic = serial == null ? "user" : serial + "/user";
        String source = action.startsWith("Report") && serial != null ? "device_" + serial : "cloud";
        String payload = J.obj("action", action, "source", source, "params", params).toString();
        BiConsumer<String, String> out = mqttOut;
        r.after.add(() -> out.accept(topic, payload));
    }

    private void notify(int gid, String type, int itemId, String category, String title, String text) {
        for (int uid : usersOf(gid)) {
            int id = nextId();
            notifications.put(id, J.obj("id", id, "user_id", uid, "device_type", type, "device_id", itemId, "category", category,
                    "title", title, "text", text, "notify_time", J.dateTime(Instant.now()), "status", "UNREAD", "desc", text, "_uid", uid));
        }
    }

    private JsonArray sharesFor(int uid, int gid) {
        JsonArray a = new JsonArray();
        boolean owner = J.num(groups.get(gid), "_owner", -1) == uid;
        for (JsonObject s : shares.values()) {
            if (J.num(s, "_gid", -1) == gid && (owner || J.num(s, "_uid", -1) == uid)) a.add(J.pub(s));
        }
        return a;
    }

    private String status(JsonObject d, List<Plan.Run> runs) {
        // a device added before its product reached the cloud is in setup until the product first comes online
        if (d.has("_setup") && productOnline.test(J.str(d, "serial", ""))) d.remove("_setup");
        if (d.has("_setup")) return "SETUP";
        if (!productOnline.test(J.str(d, "serial", ""))) return "OFFLINE";
        String st = J.str(d, "status", "ONLINE");
        LocalDateTime now = LocalDateTime.now(J.zone());
        for (Plan.Run r : runs) {
            if (st.equals("ONLINE") && r.device == d.get("id").getAsInt() && !now.isBefore(r.start) && now.isBefore(r.end)) return "WATERING";
        }
        return st;
    }

    private JsonObject lastActive(JsonObject d) {
        return J.dateTime(productOnline.test(J.str(d, "serial", "")) ? Instant.now() : Instant.ofEpochMilli(d.get("_seen").getAsLong()));
    }

    /** An item of the index's "groups": the group with its devices (DeviceInfo), shares and counts. */
    private JsonObject groupJson(int uid, JsonObject g) {
        int gid = g.get("id").getAsInt();
        List<Plan.Run> runs = plan.scheduled(gid);
        JsonObject o = J.pub(g);
        JsonArray infos = new JsonArray();
        for (JsonObject d : groupDevices(gid)) {
            infos.add(J.obj("id", d.get("id"), "user_id", d.get("user_id"), "name", d.get("name"), "status", status(d, runs), "last_active", lastActive(d)));
        }
        JsonObject owner = users.get(J.num(g, "_owner", -1));
        o.add("devices", infos);
        o.add("shares", sharesFor(uid, gid));
        o.addProperty("device_num", infos.size());
        o.addProperty("zone_num", groupZones(gid).size());
        o.addProperty("user_name", J.str(owner, "name", ""));
        o.addProperty("user_email", J.str(owner, "email", ""));
        return o;
    }

    private JsonObject currentGroupJson(int uid, JsonObject g) {
        int gid = g.get("id").getAsInt();
        JsonObject o = groupJson(uid, g);
        o.remove("devices");
        List<Plan.Run> runs = plan.scheduled(gid);
        JsonArray schedules = new JsonArray();
        for (Plan.Run r : runs) schedules.add(plan.scheduleJson(r));
        JsonArray devs = new JsonArray();
        for (JsonObject d : groupDevices(gid)) devs.add(deviceJson(d, runs));
        JsonArray zs = new JsonArray();
        for (JsonObject z : groupZones(gid)) zs.add(zoneJson(z, runs));
        JsonArray ss = new JsonArray();
        for (JsonObject s : ofGroup(sensors, gid)) ss.add(sensorJson(s));
        o.add("devices", devs);
        o.add("zones", zs);
        o.add("programs", pubAll(ofGroup(programs, gid)));
        o.add("constraints", pubAll(ofGroup(constraints, gid)));
        o.add("sensors", ss);
        o.add("weathers", weathers(gid, J.str(users.get(uid), "unit", "SI")));
        o.add("regulations", pubAll(ofGroup(regulations, gid)));
        o.add("schedules", schedules);
        o.add("events", plan.events(gid));
        o.add("info", info(uid, gid));
        return o;
    }

    private JsonObject info(int uid, int gid) {
        LocalDate today = LocalDate.now(J.zone());
        double month = plan.savedVolume(gid, today.minusDays(30));
        double life = plan.savedVolume(gid, LocalDate.of(2000, 1, 1));
        double all = 0;
        for (JsonObject g : visibleGroups(uid)) all += plan.savedVolume(g.get("id").getAsInt(), LocalDate.of(2000, 1, 1));
        int unread = 0;
        for (JsonObject n : notifications.values()) {
            if (J.num(n, "_uid", -1) == uid && J.str(n, "status", "").equals("UNREAD")) unread++;
        }
        return J.obj("now", J.dateTime(Instant.now()), "valid_to", J.dateTime(Instant.ofEpochMilli(users.get(uid).get("_valid_to").getAsLong())),
                "saved_volume_last_month", month, "saved_volume_life_time", life, "saved_volume_all_devices", all,
                "saved_money_last_month", month * Plan.PRICE, "saved_money_life_time", life * Plan.PRICE, "new_notification_num", unread);
    }

    private JsonObject deviceJson(JsonObject d, List<Plan.Run> runs) {
        int id = d.get("id").getAsInt();
        JsonObject o = J.pub(d);
        JsonObject g = groups.get(J.num(d, "group_id", -1));
        o.addProperty("status", status(d, runs));
        o.addProperty("group_type", J.str(g, "group_type", "ORGANIZE"));
        o.add("last_active", lastActive(d));
        JsonElement next = Plan.runTime(runs, true, id, -1);
        JsonElement last = Plan.runTime(runs, false, id, -1);
        if (next != null) o.add("next_run", next);
        if (last != null) o.add("last_run", last);
        long seen = d.get("_seen").getAsLong();
        long interval = 1000L * Math.max(60, J.num(g.getAsJsonObject("setting"), "sync_interval", 3600));
        long nextSync = seen + interval * ((System.currentTimeMillis() - seen) / interval + 1);
        o.add("last_sync", J.dateTime(Instant.ofEpochMilli(nextSync - interval)));
        o.add("next_sync", J.dateTime(Instant.ofEpochMilli(nextSync)));
        Set<Integer> own = new HashSet<>();
        for (JsonObject z : zones.values()) {
            if (J.num(z, "device_id", -1) == id) own.add(z.get("id").getAsInt());
        }
        List<Integer> ids = new ArrayList<>();
        for (JsonObject s : sensors.values()) {
            boolean linked = own.contains(J.num(s, "master_zone", -1));
            for (int z : J.ints(s, "zones")) linked |= own.contains(z);
            if (linked) ids.add(s.get("id").getAsInt());
        }
        o.add("sensors", J.intArray(ids));
        return o;
    }

    private double[] latestReading(int zoneId) {
        double[] best = null;
        for (JsonObject s : sensors.values()) {
            boolean linked = J.num(s, "master_zone", -1) == zoneId;
            for (int z : J.ints(s, "zones")) linked |= z == zoneId;
            List<double[]> list = readings.get(s.get("id").getAsInt());
            if (linked && list != null && !list.isEmpty() && (best == null || list.get(list.size() - 1)[0] > best[0])) best = list.get(list.size() - 1);
        }
        return best;
    }

    private JsonObject zoneJson(JsonObject z, List<Plan.Run> runs) {
        int id = z.get("id").getAsInt();
        JsonObject o = J.pub(z);
        JsonElement next = Plan.runTime(runs, true, -1, id);
        JsonElement last = Plan.runTime(runs, false, -1, id);
        if (next != null) o.add("next_run", next);
        o.add("last_run", last != null ? last : JsonNull.INSTANCE);
        double[] rd = latestReading(id);
        if (rd != null) {
            o.addProperty("moisture", rd[1]);
            o.addProperty("temperature", rd[2]);
            o.addProperty("sunlight", rd[3]);
        }
        return o;
    }

    private JsonObject sensorJson(JsonObject s) {
        JsonObject o = J.pub(s);
        int master = J.num(s, "master_zone", -1);
        o.addProperty("master_device", zones.containsKey(master) ? J.num(zones.get(master), "device_id", -1) : -1);
        if (!productOnline.test(J.str(s, "serial", ""))) o.addProperty("status", "OFFLINE");
        long reset = s.get("_reset").getAsLong();
        List<double[]> since = new ArrayList<>();
        List<double[]> all = readings.get(s.get("id").getAsInt());
        if (all != null) {
            for (double[] rd : all) {
                if (rd[0] >= reset) since.add(rd);
            }
            if (!all.isEmpty()) o.add("last_report", J.dateTime(Instant.ofEpochMilli((long) all.get(all.size() - 1)[0])));
        }
        o.addProperty("sl_progress", Math.min(1.0, since.size() / (double) SELF_LEARNING_READINGS));
        // Self-learning guesses the soil from the wettest reading since the reset: each soil type's likelihood falls with
        // the distance of that reading from the type's field capacity.
        String[] soils = {"sand", "loamy_sand", "sandy_loam", "loam", "clay_loam", "silty_clay", "clay"};
        double[] capacity = {0.10, 0.15, 0.22, 0.30, 0.34, 0.38, 0.42};
        double wettest = -1;
        for (double[] rd : since) wettest = Math.max(wettest, rd[1] > 1 ? rd[1] / 100 : rd[1]);
        double[] w = new double[soils.length];
        double sum = 0;
        for (int i = 0; i < soils.length && wettest >= 0; i++) sum += w[i] = 1 / (1 + 20 * Math.abs(wettest - capacity[i]));
        JsonObject prob = new JsonObject();
        for (int i = 0; i < soils.length; i++) prob.addProperty(soils[i], sum > 0 ? Math.round(w[i] / sum * 1000) / 1000.0 : 0);
        o.add("soil_type_prob", prob);
        return o;
    }

    private List<JsonObject> visibleGroups(int uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : groups.values()) {
            if (canSee(uid, g.get("id").getAsInt())) list.add(g);
        }
        return list;
    }

    private JsonObject index(int uid, int gid) {
        List<JsonObject> visible = visibleGroups(uid);
        JsonArray list = new JsonArray();
        for (JsonObject g : visible) list.add(groupJson(uid, g));
        JsonObject current = new JsonObject();
        if (!visible.isEmpty()) {
            int want = gid > 0 ? gid : lastGroup.containsKey(uid) ? lastGroup.get(uid) : -1;
            JsonObject g = visible.get(0);
            for (JsonObject v : visible) {
                if (v.get("id").getAsInt() == want) g = v;
            }
            current = currentGroupJson(uid, g);
        }
        return J.obj("user", J.pub(users.get(uid)), "groups", list, "current_group", current);
    }

    private static JsonObject defaultSetting() {
        return J.obj("weather_src", "DEFAULT", "water_in_two_phases", false, "prefer_start", 0, "prefer_end", 0,
                "prefer_start2", 0, "prefer_end2", 0, "min_schedule_gap", 1, "sync_interval", 3600, "sys_wc_rain_value", 0.0,
                "sys_wc_rain_days", -1, "sys_wc_rain_days_future", 0, "sys_wc_rain_type", "EFF_RAIN", "sys_wc_t_value", 0.0,
                "sys_wc_wind_value", 0.0, "sys_mc_value", 0.8,
                "address", J.obj("zipcode", "", "country", "US", "state", "", "city", "", "street", "", "latitude", 0.0,
                        "longitude", 0.0, "pws", "", "sameLocationWithId", -1),
                "active_windows", new JsonArray());
    }

    private static void normalizeSetting(JsonObject setting) {
        for (JsonElement w : J.arr(setting, "active_windows")) {
            if (w.isJsonObject()) J.normalize(w.getAsJsonObject(), new String[0], new String[]{"local_start_time", "local_end_time"});
        }
    }

    private JsonObject newGroup(int id, int uid, String name, String groupType, String deviceType, JsonObject setting) {
        JsonObject s = defaultSetting();
        if (setting != null) J.merge(s, setting);
        normalizeSetting(s);
        Set<String> taken = new HashSet<>();
        for (JsonObject g : visibleGroups(uid)) taken.add(J.str(g, "name", ""));
        String unique = name;
        for (int i = 2; taken.contains(unique); i++) unique = name + " " + i;
        JsonObject g = J.obj("id", id, "name", unique, "group_type", groupType, "device_type", deviceType, "setting", s, "_owner", uid);
        groups.put(id, g);
        applyRegulations(g);
        return g;
    }

    /**
     * The group holds the regulations of its address's state, from the shipped table; a new state replaces them. A house
     * has one number: a day restriction for even or odd house numbers is followed only when the street starts with a
     * number of that parity, and its status follows a new street.
     */
    private void applyRegulations(JsonObject g) {
        int gid = g.get("id").getAsInt();
        JsonObject address = g.getAsJsonObject("setting").getAsJsonObject("address");
        String where = J.str(address, "country", "US") + "/" + J.str(address, "state", "");
        String number = J.str(address, "street", "").trim().split("\\D", 2)[0];
        String house = number.isEmpty() ? "" : (number.charAt(number.length() - 1) - '0') % 2 == 0 ? "LDI_EVEN" : "LDI_ODD";
        if (where.equals(J.str(g, "_regions", null)) && house.equals(J.str(g, "_house", null))) return;
        g.addProperty("_house", house);
        if (!where.equals(J.str(g, "_regions", null))) {
            g.addProperty("_regions", where);
            regulations.values().removeIf(o -> J.num(o, "_gid", -1) == gid);
            for (JsonElement e : regulationTable) {
                JsonObject t = e.getAsJsonObject();
                if (!where.equalsIgnoreCase(J.str(t, "country", "") + "/" + J.str(t, "state", ""))) continue;
                JsonObject reg = J.copy(t);
                reg.remove("country");
                reg.remove("state");
                int id = nextId();
                reg.addProperty("id", id);
                reg.addProperty("_gid", gid);
                JsonArray statuses = new JsonArray();
                String[][] kinds = {{"day_restrictions", "DAY"}, {"time_restrictions", "TIME"}, {"rain_restrictions", "RAIN"}, {"maxdays_restrictions", "MAXDAYS"}};
                for (String[] k : kinds) {
                    for (JsonElement x : J.arr(reg, k[0])) {
                        int rid = nextId();
                        x.getAsJsonObject().addProperty("id", rid);
                        statuses.add(J.obj("id", nextId(), "restriction_type", k[1], "restriction_id", rid, "status", J.str(reg, "status", "SYS_MAYBE")));
                    }
                }
                reg.add("restriction_status", statuses);
                regulations.put(id, reg);
            }
        }
        for (JsonObject reg : regulations.values()) {
            if (J.num(reg, "_gid", -1) != gid) continue;
            for (JsonElement x : J.arr(reg, "day_restrictions")) {
                String h = J.str(x.getAsJsonObject(), "house_number", "");
                if (!h.equals("LDI_EVEN") && !h.equals("LDI_ODD")) continue;
                for (JsonElement st : J.arr(reg, "restriction_status")) {
                    if (J.num(st.getAsJsonObject(), "restriction_id", -1) == J.num(x.getAsJsonObject(), "id", -2))
                        st.getAsJsonObject().addProperty("status", h.equals(house) ? "SYS_YES" : "SYS_NO");
                }
            }
        }
    }

    private JsonElement group(int uid, Req r, String[] s) {
        int gid = Integer.parseInt(s[1].trim());
        JsonObject g = visibleGroup(uid, gid);
        if (s.length == 2) {
            J.merge(g, r.body);
            normalizeSetting(g.getAsJsonObject("setting"));
            applyRegulations(g);
            return null;
        }
        switch (s[2]) {
            case "index":
                lastGroup.put(uid, gid);
                return index(uid, gid);
            case "status": {
                String st = J.str(r.body, "status", "ONLINE");
                for (JsonObject d : groupDevices(gid)) {
                    d.addProperty("status", st);
                    d.addProperty("_seen", System.currentTimeMillis());
                }
                notify(gid, "DEVICE", gid, "DEVICE_STATUS", "Status changed", J.str(g, "name", "") + " is now " + st);
                publish(r, gid, "ReportDeviceStatus", J.obj("status", st));
                return null;
            }
            case "share":
                return r.method.equals("POST") ? addShare(uid, g, r.body) : deleteShare(uid, g, r.q.get("id"));
            case "regulations":
                for (JsonElement e : J.arr(r.body, "scopes")) scope(gid, e.getAsJsonObject());
                return null;
            case "schedules":
                return J.obj("schedules", plan.schedules(gid));
            case "events":
                return J.obj("events", plan.events(gid));
            case "no_water":
                return r.method.equals("POST") ? skip(r, gid) : cancelSkip(r, gid);
            case "waternow":
                return r.method.equals("POST") ? waterNow(r, gid) : stopWaterNow(r, gid);
            case "rains": {
                LocalDate d = LocalDate.now(J.zone()).plusDays(J.num(r.body, "date", 0));
                rains.removeIf(x -> J.num(x, "_gid", -1) == gid && J.str(x, "date", "").equals(J.DATE.format(d)));
                rains.add(J.obj("_gid", gid, "date", J.DATE.format(d), "precip", J.dbl(r.body, "precip", 0)));
                publish(r, gid, "GetSchedulesAndEvents", new JsonObject());
                return null;
            }
            case "statistics":
                return plan.statistics(gid, r.q);
            default:
                throw new Fail(404, 404, "No such resource: " + r.path);
        }
    }

    private void scope(int gid, JsonObject e) {
        JsonObject reg = regulations.get(J.num(e, "regulation_id", -1));
        if (reg == null || J.num(reg, "_gid", -1) != gid) throw fail(1200, "Regulation " + J.num(e, "regulation_id", -1) + " not found");
        String st = J.str(e, "status", "SYS_MAYBE");
        if (!e.has("restriction_id")) {
            reg.addProperty("status", st);
            return;
        }
        for (JsonElement x : J.arr(reg, "restriction_status")) {
            if (J.num(x.getAsJsonObject(), "restriction_id", -1) == J.num(e, "restriction_id", -2)) {
                x.getAsJsonObject().addProperty("status", st);
                return;
            }
        }
        throw fail(1201, "Restriction " + J.num(e, "restriction_id", -1) + " not found");
    }

    private JsonElement addShare(int uid, JsonObject g, JsonObject b) {
        int gid = g.get("id").getAsInt();
        if (J.num(g, "_owner", -1) != uid) throw fail(1300, "Only the owner can share this group");
        JsonObject u = null;
        for (JsonObject x : users.values()) {
            if (J.str(x, "email", "").equalsIgnoreCase(J.str(b, "email", "").trim())) u = x;
        }
        if (u == null) throw fail(1301, "No user has the email " + J.str(b, "email", ""));
        int other = u.get("id").getAsInt();
        if (other == uid) throw fail(1302, "You can't share a group with yourself");
        if (canSee(other, gid)) throw fail(1303, J.str(u, "name", "") + " already shares this group");
        int id = nextId();
        JsonObject s = J.obj("id", id, "name", J.str(u, "name", ""), "email", J.str(u, "email", ""),
                "relationship", J.str(b, "relationship", "MANAGER"), "_gid", gid, "_uid", other);
        shares.put(id, s);
        notify(gid, "USER", other, "COMMUNITY", "Group shared", J.str(users.get(uid), "name", "") + " shared " + J.str(g, "name", "") + " with " + J.str(u, "name", ""));
        return J.obj("share", J.pub(s));
    }

    private JsonElement deleteShare(int uid, JsonObject g, String id) {
        int gid = g.get("id").getAsInt();
        boolean owner = J.num(g, "_owner", -1) == uid;
        JsonObject s = null;
        for (JsonObject x : shares.values()) {
            if (J.num(x, "_gid", -1) != gid) continue;
            if (id != null ? x.get("id").getAsString().equals(id.trim()) : !owner && J.num(x, "_uid", -1) == uid) s = x;
        }
        if (s == null) throw fail(1304, "Share not found");
        if (!owner && J.num(s, "_uid", -1) != uid) throw fail(1305, "Only the owner can remove this share");
        shares.remove(s.get("id").getAsInt());
        lastGroup.remove(J.num(s, "_uid", -1), gid);
        return null;
    }

    // ---------------------------------------------------------------- schedule work

    private JsonElement skip(Req r, int gid) {
        JsonObject b = r.body;
        LocalDate d = J.date(J.str(b, "date", null));
        if (d == null) throw fail(1400, "A date is required");
        String scope = J.str(b, "scope_type", "GROUP");
        int scopeId = J.num(b, "scope_id", gid);
        if (scope.equals("ZONE") && gidOf(zones, zones.containsKey(scopeId) ? zones.get(scopeId) : new JsonObject()) != gid) {
            throw fail(1401, "Zone " + scopeId + " is not in this group");
        }
        int id = nextId();
        JsonObject s = J.obj("id", id, "_gid", gid, "scope_type", scope, "scope_id", scopeId, "date", J.DATE.format(d), "days", Math.max(1, J.num(b, "days", 1)));
        if (b.has("start_time") && b.has("end_time")) {
            s.addProperty("start_time", J.str(b, "start_time", ""));
            s.addProperty("end_time", J.str(b, "end_time", ""));
            J.normalize(s, new String[0], new String[]{"start_time", "end_time"});
        }
        skips.put(id, s);
        publish(r, gid, "GetSchedulesAndEvents", new JsonObject());
        return null;
    }

    private JsonElement cancelSkip(Req r, int gid) {
        int id;
        try {
            id = Integer.parseInt(r.q.containsKey("cid") ? r.q.get("cid").trim() : "");
        } catch (NumberFormatException e) {
            throw fail(1402, "A skip id (cid) is required");
        }
        JsonObject s = skips.get(id);
        if (s == null || J.num(s, "_gid", -1) != gid) throw fail(1403, "Skip " + id + " not found");
        skips.remove(id);
        publish(r, gid, "GetSchedulesAndEvents", new JsonObject());
        return null;
    }

    private JsonElement waterNow(Req r, int gid) {
        int[] zs = J.ints(r.body, "zones");
        int[] minutes = J.ints(r.body, "durations");
        if (zs.length == 0) throw fail(1500, "No zone to water");
        for (int z : zs) {
            if (!zones.containsKey(z) || gidOf(zones, zones.get(z)) != gid) throw fail(1501, "Zone " + z + " is not in this group");
        }
        for (JsonObject d : groupDevices(gid)) {
            if (!productOnline.test(J.str(d, "serial", ""))) throw fail(1502, J.str(d, "name", "") + " is offline");
        }
        LocalDateTime start = LocalDateTime.now(J.zone()).plusMinutes(Math.max(0, J.num(r.body, "delay", 0)));
        JsonArray out = new JsonArray();
        for (Plan.Run run : plan.sequence(gid, zs, minutes, start, 0, false)) {
            run.id = nextId();
            run.source = "MANUAL";
            manual.add(J.obj("id", run.id, "_gid", gid, "zone_id", run.zone, "device_id", run.device,
                    "_start", J.instant(run.start).toEpochMilli(), "_end", J.instant(run.end).toEpochMilli()));
            out.add(plan.scheduleJson(run));
        }
        publish(r, gid, "ReportDeviceStatus", J.obj("status", "WATERING"));
        publish(r, gid, "GetSchedulesAndEvents", new JsonObject());
        return J.obj("schedules", out);
    }

    /** Stops water-now: a run under way ends now (it stays as watering done), runs not yet started go. */
    private JsonElement stopWaterNow(Req r, int gid) {
        long now = System.currentTimeMillis();
        for (Iterator<JsonObject> it = manual.iterator(); it.hasNext(); ) {
            JsonObject m = it.next();
            if (J.num(m, "_gid", -1) != gid || m.get("_end").getAsLong() <= now) continue;
            if (m.get("_start").getAsLong() < now) m.addProperty("_end", now);
            else it.remove();
        }
        publish(r, gid, "ReportDeviceStatus", J.obj("status", "ONLINE"));
        publish(r, gid, "GetSchedulesAndEvents", new JsonObject());
        return null;
    }

    // ---------------------------------------------------------------- devices, zones, sensors

    private JsonObject sensorBySerial(String serial) {
        for (JsonObject s : sensors.values()) {
            if (J.str(s, "serial", "").equals(serial)) return s;
        }
        return null;
    }

    private String checkSerial(String serial) {
        if (serial.isEmpty()) throw fail(1600, "A serial number is required");
        if (!productOnline.test(serial)) throw fail(1601, "Product " + serial + " is not online");
        return serial;
    }

    private static String groupSerial(JsonObject b) {
        String model = J.str(b, "model", "").toUpperCase(Locale.ROOT);
        for (String s : new String[]{"SPRITE", "SPARK", "PIXIE"}) {
            if (model.startsWith(s)) return s;
        }
        return J.str(b, "category", "").equals("VALVE_TIMER") ? "PIXIE" : "SPRITE";
    }

    private void addZones(JsonObject d, int from, int to) {
        for (int i = from; i <= to; i++) {
            int id = nextId();
            zones.put(id, J.obj("id", id, "ith", i, "name", "Zone " + i, "device_id", d.get("id"), "enabled", true, "smart", "SMART",
                    "plant_species", new JsonArray(), "soil", "CLAY", "plant", "ANNUAL", "sprinkler", "BUBBLER", "slope", "FLAT",
                    "shade", "NONE", "density", "GRASS", "area", 100, "photo", "", "recipe", "DEFAULT", "AD", 0, "RL", 0, "PR", -1,
                    "location", "OUTDOOR", "container", "GROUND", "moisture", 0, "temperature", 0, "sunlight", 0));
        }
    }

    private int zoneOf(int deviceId) {
        for (JsonObject z : zones.values()) {
            if (J.num(z, "device_id", -1) == deviceId) return z.get("id").getAsInt();
        }
        return -1;
    }

    private JsonElement addDevice(int uid, JsonObject b) {
        String serial = J.str(b, "serial", "").trim();
        if (serial.isEmpty()) throw fail(1600, "A serial number is required");
        for (JsonObject d : devices.values()) {
            if (!J.str(d, "serial", "").equals(serial)) continue;
            // The installer repeats the POST after a lost answer: the same user gets the device it already added.
            if (canSee(uid, J.num(d, "group_id", -1))) return J.obj("device", deviceJson(d, plan.manualRuns(J.num(d, "group_id", -1))));
            throw fail(1602, "Device " + serial + " is registered to another account");
        }
        int id = nextId();
        int gid = J.num(b, "group_id", -1);
        String name = J.str(b, "name", serial);
        JsonObject g;
        if (gid > 0) {
            g = visibleGroup(uid, gid);
            if (J.str(b, "group_type", "").equals("EXPAND")) g.addProperty("group_type", "EXPAND");
        } else {
            g = newGroup(id, uid, name, J.str(b, "group_type", "ORGANIZE"), groupSerial(b), b.getAsJsonObject("setting"));
            gid = id;
        }
        JsonObject setting = defaultSetting();
        if (b.get("setting") != null && b.get("setting").isJsonObject()) J.merge(setting, b.getAsJsonObject("setting"));
        normalizeSetting(setting);
        Instant year = Instant.now().plus(365, ChronoUnit.DAYS);
        JsonObject d = J.obj("id", id, "user_id", J.num(g, "_owner", uid), "group_id", gid, "name", name,
                "zone_num", J.num(b, "zone_num", 1), "status", "ONLINE", "serial", serial, "version", J.str(b, "version", ""),
                "sw_version", J.str(b, "sw_version", ""), "virtual", false, "category", J.str(b, "category", "IRRIGATION_CONTROLLER"),
                "model", J.str(b, "model", ""), "ip_address", "", "battery_voltage", -1, "battery_level", -1, "setting", setting,
                "device_sub", J.obj("next_charge", J.dateTime(year), "service_end", J.dateTime(year)), "_seen", System.currentTimeMillis());
        if (!productOnline.test(serial)) d.addProperty("_setup", true);
        devices.put(id, d);
        addZones(d, 1, J.num(d, "zone_num", 1));
        notify(gid, "DEVICE", id, "DEVICE_STATUS", "Device added", name + " was added to " + J.str(g, "name", ""));
        return J.obj("device", deviceJson(d, plan.manualRuns(gid)));
    }

    private JsonElement updateDevice(JsonObject d, JsonObject b) {
        int before = J.num(d, "zone_num", 0);
        J.merge(d, b);
        d.addProperty("_seen", System.currentTimeMillis());
        int after = J.num(d, "zone_num", before);
        if (after > before) addZones(d, before + 1, after);
        if (after < before) {
            List<Integer> gone = new ArrayList<>();
            for (JsonObject z : zones.values()) {
                if (J.num(z, "device_id", -1) == d.get("id").getAsInt() && J.num(z, "ith", 0) > after) gone.add(z.get("id").getAsInt());
            }
            dropZones(gone);
        }
        return null;
    }

    /** Removes zones and every reference to them (programs, restrictions, sensors, water-now runs). */
    private void dropZones(List<Integer> gone) {
        for (int z : gone) zones.remove(z);
        List<Map<Integer, JsonObject>> holders = new ArrayList<>();
        holders.add(programs);
        holders.add(constraints);
        holders.add(weatherConstraints);
        holders.add(sensors);
        for (Map<Integer, JsonObject> map : holders) {
            for (JsonObject o : map.values()) {
                int[] zs = J.ints(o, "zones");
                int[] ds = J.ints(o, "durations");
                JsonArray keepZ = new JsonArray();
                JsonArray keepD = new JsonArray();
                for (int i = 0; i < zs.length; i++) {
                    if (gone.contains(zs[i])) continue;
                    keepZ.add(zs[i]);
                    if (i < ds.length) keepD.add(ds[i]);
                }
                if (o.has("zones")) o.add("zones", keepZ);
                if (o.has("durations")) o.add("durations", keepD);
                if (gone.contains(J.num(o, "master_zone", -1))) o.addProperty("master_zone", keepZ.size() > 0 ? keepZ.get(0).getAsInt() : -1);
            }
        }
        manual.removeIf(m -> gone.contains(J.num(m, "zone_id", -1)));
    }

    private JsonElement deleteDevice(JsonObject d) {
        int id = d.get("id").getAsInt();
        int gid = J.num(d, "group_id", -1);
        List<Integer> gone = new ArrayList<>();
        for (JsonObject z : zones.values()) {
            if (J.num(z, "device_id", -1) == id) gone.add(z.get("id").getAsInt());
        }
        devices.remove(id);
        dropZones(gone);
        notify(gid, "DEVICE", id, "DEVICE_STATUS", "Device removed", J.str(d, "name", "") + " was removed from " + J.str(groups.get(gid), "name", ""));
        dropGroupIfEmpty(gid);
        return null;
    }

    private void dropGroupIfEmpty(int gid) {
        if (!groupDevices(gid).isEmpty() || !ofGroup(sensors, gid).isEmpty()) return;
        groups.remove(gid);
        for (Map<Integer, JsonObject> map : java.util.Arrays.asList(programs, constraints, weatherConstraints, shares, regulations, skips)) {
            map.values().removeIf(o -> J.num(o, "_gid", -1) == gid);
        }
        manual.removeIf(o -> J.num(o, "_gid", -1) == gid);
        rains.removeIf(o -> J.num(o, "_gid", -1) == gid);
        lastGroup.values().removeIf(v -> v == gid);
    }

    private JsonElement photo(JsonObject z, JsonObject b) {
        String data = J.str(b, "photo", "");
        if (data.contains(",")) data = data.substring(data.indexOf(',') + 1);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw fail(1700, "The photo is not base64");
        }
        if (bytes.length == 0) throw fail(1701, "The photo is empty");
        String path = "photos/zone_" + z.get("id").getAsInt() + "_" + nextId() + ".jpg";
        files.remove(J.str(z, "photo", ""));
        files.put(path, bytes);
        z.addProperty("photo", path);
        return null;
    }

    /** The zone model: how often and how long to water, from the allowed depletion, the root depth and the sprinklers' rate. */
    JsonObject estimate(JsonObject z, Map<String, String> q) {
        String recipe = q.containsKey("recipe") ? q.get("recipe") : J.str(z, "recipe", "DEFAULT");
        double[] soilHold = {0.18, 0.17, 0.19, 0.17, 0.13, 0.08, 0.06};   // water held per unit depth, CLAY..SAND
        String[] soilNames = {"CLAY", "SILTY_CLAY", "CLAY_LOAM", "LOAM", "SANDY_LOAM", "LOAMY_SAND", "SAND"};
        double hold = 0.15;
        for (int i = 0; i < soilNames.length; i++) {
            if (soilNames[i].equals(J.str(z, "soil", "CLAY"))) hold = soilHold[i];
        }
        double ad = 0.5, rootDepth = 6, rate = Plan.flow(z) * 0.6;   // rate: depth per hour
        if (recipe.equals("CUSTOMIZED")) {
            ad = parse(q.get("AD"), ad);
            rootDepth = parse(q.get("RL"), rootDepth);
            rate = parse(q.get("PR"), rate);
        }
        double perDay = 0.2;
        for (JsonElement p : J.arr(z, "plant_species")) perDay = Math.max(perDay, 0.05 * J.num(p.getAsJsonObject(), "water", 3));
        double shade = "NONE".equals(J.str(z, "shade", "NONE")) ? 1.0 : 0.75;
        double store = ad * hold * rootDepth;
        double[] factor = recipe.equals("MORE_FREQUENT") ? new double[]{0.5, 0.5} : recipe.equals("LESS_FREQUENT") ? new double[]{1.5, 1.5}
                : recipe.equals("LESS_WATER") || recipe.equals("EPA") ? new double[]{1.0, 0.8} : recipe.equals("MORE_WATER") ? new double[]{1.0, 1.2}
                : recipe.equals("NEW_PLANT") ? new double[]{0.3, 0.4} : new double[]{1.0, 1.0};
        int days = (int) Math.max(1, Math.round(store / (perDay * shade) * factor[0]));
        int minutes = (int) Math.max(1, Math.round(store / Math.max(0.01, rate) * 60 * factor[1]));
        return J.obj("period", days + (days == 1 ? " day" : " days"), "duration", minutes + " min");
    }

    private static double parse(String s, double def) {
        try {
            double v = Double.parseDouble(s);
            return v > 0 ? v : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private JsonElement rule(String type, int uid, Req r, String[] s) {
        Map<Integer, JsonObject> map = type.equals("programs") ? programs : type.equals("constraints") ? constraints : weatherConstraints;
        String[] dates = {"start_on", "end_on"};
        String[] times = type.equals("weather_constraints") ? new String[0] : type.equals("programs") ? new String[]{"start_time"} : new String[]{"start_time", "end_time"};
        if (s.length == 1 && r.method.equals("POST")) {
            JsonObject o = J.copy(r.body);
            o.remove("id");
            o.remove("filterList");
            int[] zs = J.ints(o, "zones");
            int gid = zs.length > 0 && zones.containsKey(zs[0]) ? gidOf(zones, zones.get(zs[0])) : headerGroup(r);
            visibleGroup(uid, gid);
            for (int z : zs) {
                if (!zones.containsKey(z) || gidOf(zones, zones.get(z)) != gid) throw fail(1800, "Zone " + z + " is not in this group");
            }
            J.normalize(o, dates, times);
            int id = nextId();
            o.addProperty("id", id);
            o.addProperty("_gid", gid);
            o.addProperty("_created", System.currentTimeMillis());
            map.put(id, o);
            return J.obj(type.substring(0, type.length() - 1), J.pub(o));
        }
        JsonObject o = item(map, s[1], uid);
        if (r.method.equals("DELETE")) {
            map.remove(o.get("id").getAsInt());
        } else {
            J.merge(o, r.body);
            J.normalize(o, dates, times);
        }
        return null;
    }

    private JsonElement addSensor(int uid, Req r) {
        JsonObject b = r.body;
        String serial = checkSerial(J.str(b, "serial", "").trim());
        JsonObject old = sensorBySerial(serial);
        if (old != null) {
            if (canSee(uid, J.num(old, "group_id", -1))) return J.obj("sensor", sensorJson(old));
            throw fail(1602, "Sensor " + serial + " is registered to another account");
        }
        if (devices.values().stream().anyMatch(d -> J.str(d, "serial", "").equals(serial))) throw fail(1603, serial + " is a controller");
        int id = nextId();
        int[] zs = J.ints(b, "zones");
        int gid;
        String name = J.str(b, "name", serial);
        if (zs.length > 0) {
            if (!zones.containsKey(zs[0])) throw fail(1800, "Zone " + zs[0] + " not found");
            gid = gidOf(zones, zones.get(zs[0]));
            visibleGroup(uid, gid);
        } else if (b.has("address") || !canSee(uid, headerGroup(r))) {
            // A standalone sensor starts a virtual group of its own.
            JsonObject setting = new JsonObject();
            if (b.get("address") != null && b.get("address").isJsonObject()) setting.add("address", b.get("address"));
            newGroup(id, uid, name, "ORGANIZE", "SENSOR", setting);
            gid = id;
            // Its master device is virtual: the group's id, one zone, which the sensor watches.
            JsonObject v = J.obj("id", id, "user_id", uid, "group_id", gid, "name", name, "zone_num", 1, "status", "ONLINE",
                    "serial", serial, "version", "", "sw_version", "", "virtual", true, "category", "IRRIGATION_CONTROLLER",
                    "model", "", "ip_address", "", "battery_voltage", -1, "battery_level", -1, "setting", defaultSetting(),
                    "_seen", System.currentTimeMillis());
            devices.put(id, v);
            addZones(v, 1, 1);
            zs = new int[]{zoneOf(id)};
        } else {
            gid = headerGroup(r);
        }
        JsonObject s = J.obj("id", id, "user_id", J.num(groups.get(gid), "_owner", uid), "group_id", gid, "name", name, "serial", serial,
                "barcode", "", "version", J.str(b, "version", ""), "sw_version", J.str(b, "sw_version", ""), "model", J.str(b, "model", "WHISPERER-1"),
                "status", "ONLINE", "battery_level", -1, "battery_voltage", -1, "light_color", new int[]{56, 237, 56}, "light_mode", "OFF",
                "collect_interval", 3600, "report_interval", 1, "sys_mc_value", 0.8, "sys_mp_value", 0.0, "sys_mp_duration", 10,
                "dynamic_interval", 0, "air_upper", -1, "air_lower", -1, "wet_upper", -1, "wet_lower", -1,
                "master_zone", zs.length > 0 && J.num(b, "master_zone", -1) < 0 ? zs[0] : J.num(b, "master_zone", -1), "zones", zs,
                "sl_en", true, "sl_progress", 0.0, "sl_model_k", 0.0183804, "sl_model_b", -3.6760957, "notify_low_threshold", 0.0,
                "notify_offline", false, "notify_rapid_increase", false, "notify_rapid_decrease", false,
                "_reset", System.currentTimeMillis());
        if (b.get("address") != null && b.get("address").isJsonObject()) s.add("address", b.get("address"));
        sensors.put(id, s);
        notify(gid, "SENSOR", id, "SENSOR_STATUS", "Sensor added", name + " was added to " + J.str(groups.get(gid), "name", ""));
        return J.obj("sensor", sensorJson(s));
    }

    private JsonElement deleteSensor(JsonObject s) {
        int id = s.get("id").getAsInt();
        int gid = J.num(s, "group_id", -1);
        sensors.remove(id);
        readings.remove(id);
        JsonObject v = devices.get(gid);
        if (v != null && J.bool(v, "virtual", false) && ofGroup(sensors, gid).isEmpty()) {
            devices.remove(gid);
            dropZones(java.util.Collections.singletonList(zoneOf(gid)));
        }
        notify(gid, "SENSOR", id, "SENSOR_STATUS", "Sensor removed", J.str(s, "name", "") + " was removed");
        dropGroupIfEmpty(gid);
        return null;
    }

    private JsonArray sensorData(JsonObject s, Map<String, String> q) {
        LocalDate today = LocalDate.now(J.zone());
        LocalDate from = J.date(q.get("start_date"));
        LocalDate to = J.date(q.get("end_date"));
        LocalDateTime a = (from == null ? today : from).atStartOfDay();
        LocalDateTime b = (to == null ? today : to).plusDays(1).atStartOfDay();
        JsonArray out = new JsonArray();
        List<double[]> list = readings.get(s.get("id").getAsInt());
        for (int i = 0; list != null && i < list.size(); i++) {
            double[] rd = list.get(i);
            LocalDateTime t = J.local(Instant.ofEpochMilli((long) rd[0]));
            if (t.isBefore(a) || !t.isBefore(b)) continue;
            out.add(J.obj("id", idFor("reading/" + s.get("id") + "/" + i), "sensor_id", s.get("id"), "local_date", J.DATE.format(t),
                    "local_time", J.TIME.format(t), "moisture", rd[1], "temperature", rd[2], "illumination", rd[3]));
        }
        return out;
    }

    /** The sensor firmware check: a newer version when the sensor's is older, with a file this server serves. */
    private JsonObject firmwareCheck(Req r) {
        String serial = r.path.substring(HW.length(), r.path.length() - "/update.json".length());
        if (sensorBySerial(serial) == null) throw fail(1900, "Unknown sensor " + serial);
        // The image served is not firmware a sensor could run: a one-line text header followed by
        // 4096 generated bytes, built the first time a version is asked for and then kept in
        // files.
        String file = "api/hw/pls/v1/firmware/WHISPERER-" + sensorFirmwareVersion + ".bin";
        if (!files.containsKey(file)) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] head = ("WHISPERER-1 firmware " + sensorFirmwareVersion + "\n").getBytes(StandardCharsets.US_ASCII);
            b.write(head, 0, head.length);
            for (int i = 0; i < 4096; i++) b.write((i * 31 + sensorFirmwareVersion.hashCode()) & 0xff);
            files.put(file, b.toByteArray());
        }
        String version = r.q.containsKey("version") ? r.q.get("version") : "";
        return J.obj("need_update", J.compareVersions(version, sensorFirmwareVersion) < 0, "version", sensorFirmwareVersion,
                "url", "http://" + r.host + "/" + file);
    }

    // ---------------------------------------------------------------- notifications and reference data

    private JsonElement notification(int uid, Req r, String[] s) {
        if (s.length == 1) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject n : notifications.values()) {
                if (J.num(n, "_uid", -1) == uid) mine.add(0, n);
            }
            return J.obj("notifications", pubAll(mine));
        }
        if (s[1].equals("read")) {
            for (JsonObject n : notifications.values()) {
                if (J.num(n, "_uid", -1) == uid) n.addProperty("status", "READ");
            }
            return null;
        }
        JsonObject n = notifications.get(Integer.parseInt(s[1].trim()));
        if (n == null || J.num(n, "_uid", -1) != uid) throw fail(2000, "Notification " + s[1] + " not found");
        if (r.method.equals("DELETE")) notifications.remove(n.get("id").getAsInt());
        else n.addProperty("status", J.str(r.body, "status", "READ"));
        return null;
    }

    private static JsonObject countries() {
        List<JsonObject> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            list.add(J.obj("code", code, "name", new Locale("", code).getDisplayCountry(Locale.ENGLISH)));
        }
        Collections.sort(list, (a, b) -> J.str(a, "name", "").compareTo(J.str(b, "name", "")));
        return J.obj("countries", pubAll(list));
    }

    private JsonObject zipcode(String zip, String country) {
        String key = zip.replace(" ", "");
        for (JsonObject z : zipcodes) {
            if (J.str(z, "zipcode", "").replace(" ", "").equalsIgnoreCase(key)
                    && (country == null || country.isEmpty() || J.str(z, "country", "").equalsIgnoreCase(country))) return z;
        }
        throw fail(2100, "Unknown zip code " + zip);
    }

    private JsonElement addZipcode(JsonObject b) {
        String zip = J.str(b, "zipcode", "").trim();
        String country = J.str(b, "country", "").trim();
        if (zip.isEmpty() || country.isEmpty()) throw fail(2101, "A zip code and a country are required");
        JsonObject z = J.obj("zipcode", zip, "country", country, "state", J.str(b, "state", ""), "city", J.str(b, "city", ""),
                "latitude", J.dbl(b, "latitude", 0), "longitude", J.dbl(b, "longitude", 0));
        zipcodes.removeIf(x -> J.str(x, "zipcode", "").equalsIgnoreCase(zip) && J.str(x, "country", "").equalsIgnoreCase(country));
        zipcodes.add(z);
        return z;
    }

    private JsonArray plantList(String category) {
        JsonArray a = new JsonArray();
        for (JsonElement p : plants) {
            if (category == null || category.isEmpty() || category.equals("ALL") || category.equals(J.str(p.getAsJsonObject(), "category", ""))) a.add(p);
        }
        return a;
    }

    private JsonObject plant(String id) {
        for (JsonElement p : plants) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id.trim())) return p.getAsJsonObject();
        }
        throw fail(2200, "Plant " + id + " not found");
    }
}

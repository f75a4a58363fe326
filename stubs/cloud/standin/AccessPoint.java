// Stands in for a product's own access point: its HTTP pages (port 81 in the field) and the sensor's live WebSocket.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccessPoint {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");
    public final Product product;
    /** The networks the product sees: ssid → {password, dbm}. */
    public final JsonObject networks;
    private final StandIns standIns;
    private final Http http;
    private final WebSocketServer live;
    private final Timer ticker = new Timer(true);
    public final int port;
    public final int wsPort;

    AccessPoint(StandIns standIns, Product product, JsonObject networks) throws IOException, InterruptedException {
        this.standIns = standIns;
        this.product = product;
        this.networks = networks;
        http = new Http(this::handle);
        port = http.port;
        try (ServerSocket free = new ServerSocket(0)) {
            wsPort = free.getLocalPort();
        }
        CountDownLatch started = new CountDownLatch(1);
        // The live socket listens on the loopback address only, so only clients on this machine
        // can reach it, unlike a product's access point, which phones reach over its own Wi-Fi
        // network.
        live = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                conn.send(product.reading().toString());
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        live.setReuseAddr(true);
        live.start();
        started.await();
        // the sensor pushes a reading every second to whoever is connected
        ticker.schedule(new TimerTask() {
            @Override
            public void run() {
                live.broadcast(product.reading().toString());
            }
        }, 1000, 1000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("/device_info")) {
            JsonObject info = new JsonObject();
            info.addProperty("serial", product.serial);
            info.addProperty("version", product.version);
            info.addProperty("sw_version", product.swVersion);
            info.addProperty("model", product.model);
            info.addProperty("category", product.category);
            info.addProperty("zone_num", product.zoneNum);
            Http.json(exchange, 200, info);
        } else if (path.equals("/wifi_info") && !post) {
            JsonObject seen = new JsonObject();
            for (String ssid : networks.keySet()) {
                seen.add(ssid, networks.getAsJsonObject(ssid).get("dbm"));
            }
            Http.json(exchange, 200, seen);
        } else if (path.equals("/wifi_info")) {
            JsonObject credentials = parse(exchange);
            String ssid = credentials.has("ssid") ? credentials.get("ssid").getAsString() : "";
            JsonObject network = networks.getAsJsonObject(ssid);
            String password = credentials.has("password") ? credentials.get("password").getAsString() : "";
            if (network == null || !network.get("password").getAsString().equals(password)) {
                Http.send(exchange, 200, "text/plain", "error");
                return;
            }
            // No Wi-Fi network is joined here: credentials that match an entry of the networks
            // table are enough to put the product online through StandIns.
            product.ssid = ssid;
            standIns.online(product);
            Http.send(exchange, 200, "text/plain", "ok");
        } else if (path.equals("/set_zone_status") && post) {
            JsonObject command = parse(exchange);
            int zone = command.get("zone").getAsInt();
            if (zone < 1 || zone > product.zoneNum) {
                Http.send(exchange, 200, "text/plain", "error");
                return;
            }
            product.open[zone - 1] = command.get("status").getAsInt() == 1;
            Http.send(exchange, 200, "text/plain", "ok");
        } else if (path.equals("/update") && post) {
            // Unlike a real firmware update, no image is written: only the version found in the
            // uploaded part's file name is kept, and the file's bytes are ignored.
            String firmware = uploadedName(exchange);
            Matcher m = VERSION.matcher(firmware == null ? "" : firmware);
            if (!m.find()) {
                Http.send(exchange, 400, "text/plain", "no firmware");
                return;
            }
            product.swVersion = m.group();
            Http.send(exchange, 200, "text/plain", "ok");
        } else if ((path.equals("/moisture_min") || path.equals("/moisture_max")) && post) {
            Http.json(exchange, 200, product.calibrate(path.endsWith("max")));
        } else {
            Http.send(exchange, 404, "text/plain", "");
        }
    }

    private static JsonObject parse(HttpExchange exchange) throws IOException {
        JsonElement e = JsonParser.parseString(new String(Http.body(exchange), StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The file name of the multipart part "update" holding the firmware image; its version is in the name. */
    private static String uploadedName(HttpExchange exchange) throws IOException {
        String text = new String(Http.body(exchange), StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("Content-Disposition: form-data; name=\"update\"; filename=\"([^\"]*)\"\r\n.*?\r\n\r\n",
                Pattern.DOTALL).matcher(text);
        return m.find() && text.indexOf("\r\n--", m.end()) > m.end() ? m.group(1) : null;
    }

    void stop() throws InterruptedException {
        ticker.cancel();
        live.stop(1000);
        http.stop();
    }
}

// Stands in for everything outside the app at once: cloud, broker, products, a product's access point, mail, weather/geocode.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldevio.home.SpriteConfig;

import org.eclipse.paho.client.mqttv3.MqttException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandIns {
    private static final String HOST = "127.0.0.1";
    public final Broker broker;
    public final CloudServer cloud;
    public final AccessPoint accessPoint;
    public final MailApi mail;
    public final WeatherGeocode weather;
    private final Map<String, Product> products = new ConcurrentHashMap<>();

    /**
     * Starts every stand-in on free local ports: the broker, the cloud (whose MQTT pushes go through the broker and
     * which holds a new device in setup until its product is online), one online product per serial the cloud holds,
     * and an access point offering the product (serial, model, category, zoneNum), which comes online once given the
     * credentials of a network it sees.
     */
    public static StandIns start(String serial, String model, String category, int zoneNum) throws Exception {
        return new StandIns(serial, model, category, zoneNum);
    }

    private StandIns(String serial, String model, String category, int zoneNum) throws Exception {
        broker = new Broker();
        cloud = CloudServer.start(0);
        cloud.mqttOut = broker::publish;
        cloud.productOnline = broker::online;
        cloud.valveReading = s -> products.containsKey(s) ? products.get(s).valve() : null;
        syncProducts();
        Product offered = products.computeIfAbsent(serial, s -> new Product(s, model, category, zoneNum));
        accessPoint = new AccessPoint(this, offered, table("networks.json"));
        mail = new MailApi();
        weather = new WeatherGeocode(table("places.json"));
        cloud.forecast = weather::forecast;
    }

    /** Brings a product online, and so to the cloud's notice, for each device and sensor the cloud holds that has none. */
    public void syncProducts() throws IOException {
        List<JsonObject> held = new ArrayList<>();
        synchronized (cloud) {
            held.addAll(cloud.devices.values());
            held.addAll(cloud.sensors.values());
        }
        for (JsonObject d : held) {
            String serial = d.get("serial").getAsString();
            if (products.containsKey(serial)) continue;
            Product product = new Product(serial, J.str(d, "model", ""), J.str(d, "category", ""), J.num(d, "zone_num", 0));
            product.version = J.str(d, "version", product.version);
            product.swVersion = J.str(d, "sw_version", product.swVersion);
            products.put(serial, product);
            online(product);
        }
    }

    /** A product already on the home network (online at once), so that the cloud accepts its serial. */
    public Product addProduct(String serial, String model, String category, int zoneNum) throws IOException {
        Product product = products.computeIfAbsent(serial, s -> new Product(s, model, category, zoneNum));
        online(product);
        return product;
    }

    /** The product stand-in of this serial, or null. */
    public Product product(String serial) {
        return products.get(serial);
    }

    void online(Product product) throws IOException {
        try {
            product.goOnline("tcp://" + HOST + ":" + broker.port);
        } catch (MqttException e) {
            throw new IOException(e);
        }
    }

    /** Points every address of the app at the stand-ins on 127.0.0.1, as the login screen's server dialog does. */
    public void pointApp() {
        SpriteConfig.web = HOST;
        SpriteConfig.httpPort = String.valueOf(cloud.port());
        SpriteConfig.domain = "http://" + SpriteConfig.web + ":" + SpriteConfig.httpPort;
        SpriteConfig.apiDomain = SpriteConfig.domain + "/api";
        SpriteConfig.mqttDomain = "tcp://" + HOST;
        SpriteConfig.mqttPort = ":" + broker.port;
        SpriteConfig.controllerApHost = "http://" + HOST + ":" + accessPoint.port;
        SpriteConfig.sensorApHost = SpriteConfig.controllerApHost;
        SpriteConfig.sensorHost = SpriteConfig.controllerApHost;
        SpriteConfig.sensorWsAddress = "ws://" + HOST + ":" + accessPoint.wsPort;
        SpriteConfig.mailApiUrl = "http://" + HOST + ":" + mail.port + "/v3";
        SpriteConfig.weatherHost = "http://" + HOST + ":" + weather.port;
        SpriteConfig.geocodeUrl = "http://" + HOST + ":" + weather.port + "/maps/api/geocode/json";
    }

    public void stop() throws Exception {
        for (Product product : products.values()) product.stop();
        accessPoint.stop();
        mail.stop();
        weather.stop();
        cloud.stop();
        broker.stop();
    }

    private static JsonObject table(String name) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/cloud/standin", name));
        return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}

// Stands in for api.weather.com's PWS 7-day summary, Google's reverse geocoding and the cloud's weather forecast by city,
// from the tables in places.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Serves the two HTTP paths from the places table rather than live data, and builds the cloud's
 * per-city forecast the same way.
 */
public final class WeatherGeocode {
    private static final double NEAR_KM = 25;
    private final JsonObject table;
    private final Http http;
    public final int port;

    WeatherGeocode(JsonObject table) throws IOException {
        this.table = table;
        http = new Http(this::handle);
        port = http.port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Http.query(exchange);
        if (path.equals("/v2/pws/dailysummary/7day")) {
            // Any apiKey in the query is ignored, and every units value other than m gives
            // imperial values. The real PWS summary needs a valid key and also offers other unit
            // systems, such as h and s.
            summary(exchange, query.get("stationId"), "m".equals(query.get("units")));
        } else if (path.equals("/maps/api/geocode/json")) {
            geocode(exchange, query.getOrDefault("latlng", ""));
        } else {
            Http.send(exchange, 404, "text/plain", "");
        }
    }

    /** The station's last seven days, today last; units=m turns °F and inches into °C and mm. */
    private void summary(HttpExchange exchange, String stationId, boolean metric) throws IOException {
        JsonObject station = null;
        for (JsonElement e : table.getAsJsonArray("stations")) {
            if (e.getAsJsonObject().get("stationID").getAsString().equals(stationId)) station = e.getAsJsonObject();
        }
        if (station == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Invalid stationId: " + stationId);
            Http.json(exchange, 404, error);
            return;
        }
        JsonArray days = station.getAsJsonArray("days");
        JsonArray summaries = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int k = 0; k < days.size(); k++) {
            JsonArray day = days.get(k).getAsJsonArray();
            double high = day.get(0).getAsDouble(), low = day.get(1).getAsDouble(), precip = day.get(2).getAsDouble();
            if (metric) {
                high = (high - 32) * 5 / 9;
                low = (low - 32) * 5 / 9;
                precip = precip * 25.4;
            }
            JsonObject values = new JsonObject();
            values.addProperty("tempHigh", Math.round(high * 10) / 10.0);
            values.addProperty("tempLow", Math.round(low * 10) / 10.0);
            values.addProperty("tempAvg", Math.round((high + low) * 5) / 10.0);
            values.addProperty("precipTotal", Math.round(precip * 100) / 100.0);
            LocalDateTime end = today.minusDays(days.size() - 1 - k).atTime(23, 59, 59);
            JsonObject summary = new JsonObject();
            summary.addProperty("stationID", stationId);
            summary.addProperty("obsTimeLocal", end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            summary.addProperty("epoch", end.atZone(ZoneId.systemDefault()).toEpochSecond());
            summary.add("lat", station.get("lat"));
            summary.add("lon", station.get("lon"));
            summary.add(metric ? "metric" : "imperial", values);
            summaries.add(summary);
        }
        JsonObject body = new JsonObject();
        body.add("summaries", summaries);
        Http.json(exchange, 200, body);
    }

    /**
     * The city's weather for today and the following days (a Weather each), from the "forecasts" table held in °C, mm and
     * m/s; unit US gives °F, inches and mph, CA km/h. Empty for a city the table does not hold.
     */
    public JsonArray forecast(String city, String unit) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table.getAsJsonArray("forecasts")) {
            if (!e.getAsJsonObject().get("city").getAsString().equalsIgnoreCase(city == null ? "" : city.trim())) continue;
            boolean us = "US".equals(unit);
            LocalDate today = LocalDate.now();
            JsonArray days = e.getAsJsonObject().getAsJsonArray("days");
            for (int k = 0; k < days.size(); k++) {
                JsonArray day = days.get(k).getAsJsonArray();
                double high = day.get(1).getAsDouble(), low = day.get(2).getAsDouble(), precip = day.get(3).getAsDouble();
                double wind = day.get(5).getAsDouble() * (us ? 2.23694 : "CA".equals(unit) ? 3.6 : 1);
                JsonObject w = new JsonObject();
                w.addProperty("date", today.plusDays(k).format(DateTimeFormatter.ISO_LOCAL_DATE));
                w.addProperty("unit", us ? "US_UNIT" : "SI_UNIT");
                w.add("icon", day.get(0));
                w.addProperty("T", Math.round((us ? (high + low) * 9 / 10 + 32 : (high + low) / 2) * 10) / 10.0);
                w.addProperty("Tmax", us ? Math.round((high * 9 / 5 + 32) * 10) / 10.0 : high);
                w.addProperty("Tmin", us ? Math.round((low * 9 / 5 + 32) * 10) / 10.0 : low);
                w.addProperty("precip", us ? Math.round(precip / 25.4 * 100) / 100.0 : precip);
                w.add("precip_prob", day.get(4));
                w.addProperty("precip_type", precip <= 0 ? "PRECIP_NONE" : high <= 0 ? "PRECIP_SNOW" : "PRECIP_RAIN");
                w.addProperty("wind_speed", Math.round(wind * 10) / 10.0);
                w.add("humidity", day.get(6));
                out.add(w);
            }
        }
        return out;
    }

    /** The nearest place within NEAR_KM of "lat,lng" with its address components, or ZERO_RESULTS. */
    private void geocode(HttpExchange exchange, String latlng) throws IOException {
        // Any key parameter is ignored, and at most one result comes back: the nearest table place
        // within NEAR_KM. Google's reverse geocoding can return several results of different types
        // for one point.
        String[] ll = latlng.split(",");
        JsonObject body = new JsonObject();
        JsonArray results = new JsonArray();
        if (ll.length != 2) {
            body.addProperty("status", "INVALID_REQUEST");
            body.add("results", results);
            Http.json(exchange, 400, body);
            return;
        }
        double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
        JsonObject nearest = null;
        double best = NEAR_KM;
        for (JsonElement e : table.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double km = km(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (km <= best) {
                best = km;
                nearest = place;
            }
        }
        if (nearest != null) {
            JsonArray components = new JsonArray();
            StringBuilder address = new StringBuilder();
            for (JsonElement c : nearest.getAsJsonArray("components")) {
                JsonArray row = c.getAsJsonArray();
                JsonObject component = new JsonObject();
                component.add("long_name", row.get(0));
                component.add("short_name", row.get(1));
                JsonArray types = new JsonArray();
                for (int k = 2; k < row.size(); k++) types.add(row.get(k));
                component.add("types", types);
                components.add(component);
                address.append(address.length() == 0 ? "" : ", ").append(row.get(0).getAsString());
            }
            JsonObject location = new JsonObject();
            location.add("lat", nearest.get("lat"));
            location.add("lng", nearest.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("address_components", components);
            result.addProperty("formatted_address", address.toString());
            result.add("geometry", geometry);
            results.add(result);
        }
        body.add("results", results);
        body.addProperty("status", nearest == null ? "ZERO_RESULTS" : "OK");
        Http.json(exchange, 200, body);
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    void stop() {
        http.stop();
    }
}

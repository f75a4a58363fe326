// Stands in for the vendor cloud's JSON and date handling (helpers of CloudServer): deep merge, hidden keys, wire dates.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class J {
    static final Gson GSON = new Gson();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern DATE_RE = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})");
    private static final Pattern TIME_RE = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?");
    private static final String[] GSON_FORMATS = {"MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a"};

    private J() {
    }

    /** Builds an object from key, value pairs; values go through gson. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** A copy without the keys that start with "_" (what the stand-in keeps for itself). */
    static JsonObject pub(JsonObject o) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue().deepCopy());
        }
        return r;
    }

    /** Deep-merges the PUT diff into what is held: objects recursively, everything else replaced whole. */
    static void merge(JsonObject into, JsonObject diff) {
        for (Map.Entry<String, JsonElement> e : diff.entrySet()) {
            String k = e.getKey();
            if (k.equals("id") || k.equals("filterList") || k.startsWith("_")) continue;
            JsonElement old = into.get(k);
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(k, e.getValue().deepCopy());
            }
        }
    }

    static String str(JsonObject o, String k, String def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject o, String k, int def) {
        try {
            JsonElement e = o == null ? null : o.get(k);
            return e == null || e.isJsonNull() ? def : (int) Math.round(e.getAsDouble());
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static double dbl(JsonObject o, String k, double def) {
        try {
            JsonElement e = o == null ? null : o.get(k);
            return e == null || e.isJsonNull() ? def : e.getAsDouble();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String k, boolean def) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static int[] ints(JsonObject o, String k) {
        JsonArray a = arr(o, k);
        int[] r = new int[a.size()];
        for (int i = 0; i < r.length; i++) r[i] = a.get(i).getAsInt();
        return r;
    }

    static boolean flag(JsonObject o, String k, int i) {
        JsonArray a = arr(o, k);
        return i >= a.size() || a.get(i).getAsBoolean();
    }

    static JsonArray intArray(Iterable<Integer> ids) {
        JsonArray a = new JsonArray();
        for (Integer i : ids) a.add(i);
        return a;
    }

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    /** {local_date, local_time, utc}: the group's wall clock (the host's zone) and the zone-less UTC instant. */
    static JsonObject dateTime(Instant t) {
        LocalDateTime l = LocalDateTime.ofInstant(t, zone());
        return obj("local_date", DATE.format(l), "local_time", TIME.format(l),
                "utc", DATE_TIME.format(LocalDateTime.ofInstant(t, ZoneOffset.UTC)));
    }

    static String utc(LocalDateTime local) {
        return DATE_TIME.format(LocalDateTime.ofInstant(local.atZone(zone()).toInstant(), ZoneOffset.UTC));
    }

    static Instant instant(LocalDateTime local) {
        return local.atZone(zone()).toInstant();
    }

    static LocalDateTime local(Instant t) {
        return LocalDateTime.ofInstant(t, zone());
    }

    private static Date gsonDate(String s) {
        for (String f : GSON_FORMATS) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s);
            } catch (Exception e) {
                // next form
            }
        }
        return null;
    }

    /** The date part of what the app sent ("yyyy-MM-dd…" or gson's default form); null when none. */
    static LocalDate date(String s) {
        if (s == null) return null;
        Matcher m = DATE_RE.matcher(s);
        if (m.find()) {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        }
        Date d = gsonDate(s);
        return d == null ? null : LocalDateTime.ofInstant(d.toInstant(), zone()).toLocalDate();
    }

    /** The time of day of what the app sent ("HH:mm[:ss]", after a date or alone, or gson's default form). */
    static LocalTime time(String s) {
        if (s == null) return null;
        Date d = gsonDate(s);
        if (d != null) return LocalDateTime.ofInstant(d.toInstant(), zone()).toLocalTime();
        Matcher dm = DATE_RE.matcher(s);
        Matcher m = TIME_RE.matcher(s);
        if (!m.find(dm.find() ? dm.end() : 0)) return null;
        return LocalTime.of(Integer.parseInt(m.group(1)) % 24, Integer.parseInt(m.group(2)),
                m.group(3) == null ? 0 : Integer.parseInt(m.group(3)));
    }

    /** Rewrites the named fields of o as plain dates ("yyyy-MM-dd") or times ("HH:mm:ss"), as the cloud keeps them. */
    static void normalize(JsonObject o, String[] dates, String[] times) {
        for (String k : dates) {
            LocalDate d = date(str(o, k, null));
            if (d != null) o.addProperty(k, DATE.format(d));
        }
        for (String k : times) {
            LocalTime t = time(str(o, k, null));
            if (t != null) o.addProperty(k, TIME.format(t));
        }
    }

    /** -1, 0 or 1 for a below, equal to or above b, comparing dotted numbers. */
    static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        String d = s.replaceAll("^\\D*(\\d*).*$", "$1");
        return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
    }
}

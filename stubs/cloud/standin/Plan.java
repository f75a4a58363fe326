// Stands in for the vendor cloud's scheduler: schedules (program, smart and water-now runs), the events that stop watering
// (skips, restrictions, regulations, weather and soil moisture) and usage statistics, derived from what CloudServer holds.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Plan {
    static final int PAST_DAYS = 7;
    static final int FUTURE_DAYS = 30;
    /** Volume per watering minute by sprinkler type, and the price of a volume unit (for the "saved" figures). */
    private static final Map<String, Double> FLOW = new HashMap<>();
    static final double PRICE = 0.005;

    static {
        FLOW.put("MISTER", 0.5);
        FLOW.put("FIX_SPRAY_HEAD", 2.0);
        FLOW.put("BUBBLER", 1.0);
        FLOW.put("ROTOR_HEAD", 3.0);
        FLOW.put("ROTARY_NOZZLE", 1.5);
        FLOW.put("ROTARY_EMITTER", 0.5);
    }

    static final class Run {
        int id, zone, device, reason;
        String source;
        LocalDateTime start, end;
        boolean blocked;
    }

    static final class Block {
        Set<Integer> zones;    // null: every zone of the group
        LocalDateTime from, to;
        JsonObject event;
    }

    private final CloudServer c;
    /** The day the scheduler first saw each smart zone, from which its smart runs begin. */
    private final Map<Integer, LocalDateTime> smartSince = new HashMap<>();

    Plan(CloudServer c) {
        this.c = c;
    }

    static double flow(JsonObject zone) {
        Double f = FLOW.get(J.str(zone, "sprinkler", "BUBBLER"));
        return f == null ? 1.0 : f;
    }

    /** Whether a program or restriction applies on day d: its date range, months and repeat rule (weekly[0] = Monday). */
    static boolean onDay(JsonObject rule, LocalDate d) {
        LocalDate on = J.date(J.str(rule, "start_on", null));
        LocalDate off = J.date(J.str(rule, "end_on", null));
        if (on != null && d.isBefore(on) || off != null && d.isAfter(off)) return false;
        if (!J.flag(rule, "monthly", d.getMonthValue() - 1)) return false;
        switch (J.str(rule, "repeat_opt", "WEEKLY")) {
            case "NONE":
                return on == null || d.equals(on);
            case "INTERVAL":
                return on == null || ChronoUnit.DAYS.between(on, d) % Math.max(1, J.num(rule, "interval_days", 1)) == 0;
            case "EVENDAY":
                return d.getDayOfMonth() % 2 == 0;
            case "ODDDAY":
                return d.getDayOfMonth() % 2 == 1;
            default:
                return J.flag(rule, "weekly", d.getDayOfWeek().getValue() - 1);
        }
    }

    /** Lays zones one after another from t0: per device in an ORGANIZE group, all in one line in an EXPAND group. */
    List<Run> sequence(int gid, int[] zoneIds, int[] minutes, LocalDateTime t0, int gap, boolean enabledOnly) {
        JsonObject group = c.groups.get(gid);
        boolean organize = !"EXPAND".equals(J.str(group, "group_type", "ORGANIZE"));
        Map<Integer, LocalDateTime> cursor = new HashMap<>();
        List<Run> runs = new ArrayList<>();
        for (int i = 0; i < zoneIds.length && i < minutes.length; i++) {
            JsonObject z = c.zones.get(zoneIds[i]);
            if (z == null || minutes[i] <= 0 || enabledOnly && !J.bool(z, "enabled", true)) continue;
            Run r = new Run();
            r.zone = zoneIds[i];
            r.device = J.num(z, "device_id", -1);
            int lane = organize ? r.device : 0;
            r.start = cursor.containsKey(lane) ? cursor.get(lane) : t0;
            r.end = r.start.plusMinutes(minutes[i]);
            cursor.put(lane, r.end.plusMinutes(gap));
            runs.add(r);
        }
        return runs;
    }

    /** Every enabled program's runs on the days from..to, each marked blocked when a skip or restriction covers it. */
    List<Run> programRuns(int gid, LocalDate from, LocalDate to) {
        JsonObject setting = c.groups.get(gid).getAsJsonObject("setting");
        int gap = J.num(setting, "min_schedule_gap", 1);
        List<Block> blocks = blocks(gid, from, to.plusDays(1));
        List<Run> runs = new ArrayList<>();
        for (JsonObject p : c.programs.values()) {
            if (J.num(p, "_gid", -1) != gid || !J.bool(p, "enabled", true)) continue;
            LocalTime at = J.time(J.str(p, "start_time", null));
            if (at == null) continue;
            Instant created = Instant.ofEpochMilli(p.get("_created").getAsLong());
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                if (!onDay(p, d)) continue;
                int i = 0;
                for (Run r : sequence(gid, J.ints(p, "zones"), J.ints(p, "durations"), d.atTime(at), gap, true)) {
                    if (J.instant(r.start).isBefore(created)) continue;
                    r.source = "FIX";
                    r.reason = p.get("id").getAsInt();
                    r.id = c.idFor("run/" + r.reason + "/" + d + "/" + i++);
                    for (Block b : blocks) {
                        if ((b.zones == null || b.zones.contains(r.zone)) && r.start.isBefore(b.to) && r.end.isAfter(b.from)) r.blocked = true;
                    }
                    runs.add(r);
                }
            }
        }
        return runs;
    }

    List<Run> manualRuns(int gid) {
        List<Run> runs = new ArrayList<>();
        for (JsonObject m : c.manual) {
            if (J.num(m, "_gid", -1) != gid) continue;
            Run r = new Run();
            r.id = m.get("id").getAsInt();
            r.zone = J.num(m, "zone_id", -1);
            r.device = J.num(m, "device_id", -1);
            r.source = "MANUAL";
            r.start = J.local(Instant.ofEpochMilli(m.get("_start").getAsLong()));
            r.end = J.local(Instant.ofEpochMilli(m.get("_end").getAsLong()));
            runs.add(r);
        }
        return runs;
    }

    /** What the schedule shows around today: unblocked program runs plus water-now runs, by start. */
    List<Run> scheduled(int gid) {
        LocalDate today = LocalDate.now(J.zone());
        List<Run> runs = new ArrayList<>();
        for (Run r : programRuns(gid, today.minusDays(PAST_DAYS), today.plusDays(FUTURE_DAYS))) {
            if (!r.blocked) runs.add(r);
        }
        for (Run r : smartRuns(gid, today.minusDays(PAST_DAYS), today.plusDays(FUTURE_DAYS))) {
            if (!r.blocked) runs.add(r);
        }
        LocalDateTime first = today.minusDays(PAST_DAYS).atStartOfDay();
        for (Run r : manualRuns(gid)) {
            if (!r.end.isBefore(first)) runs.add(r);
        }
        Collections.sort(runs, (a, b) -> a.start.compareTo(b.start));
        return runs;
    }

    JsonObject scheduleJson(Run r) {
        LocalDateTime now = LocalDateTime.now(J.zone());
        String status = now.isBefore(r.start) ? "VALID" : now.isBefore(r.end) ? "EXECUTING" : "EXECUTED";
        JsonObject o = J.obj("id", r.id, "device_id", r.device, "zone_id", r.zone,
                "start_time", J.utc(r.start), "end_time", J.utc(r.end),
                "local_date", J.DATE.format(r.start), "local_start_time", J.TIME.format(r.start),
                "local_end_time", J.TIME.format(r.end), "reason", r.reason, "source", r.source, "status", status,
                "current", -1, "voltage", -1);
        // a run that has started carries the valve's current and voltage as its product reports them
        JsonObject device = c.devices.get(r.device);
        double[] valve = status.equals("VALID") || device == null ? null : c.valveReading.apply(J.str(device, "serial", ""));
        if (valve != null) {
            o.addProperty("current", valve[0]);
            o.addProperty("voltage", valve[1]);
        }
        return o;
    }

    JsonArray schedules(int gid) {
        JsonArray a = new JsonArray();
        for (Run r : scheduled(gid)) a.add(scheduleJson(r));
        return a;
    }

    private Block block(Set<Integer> zones, LocalDateTime from, LocalDateTime to, int deviceId, int reasonId) {
        return block(zones, from, to, deviceId, reasonId, "USER_CONSTRAINT");
    }

    private Block block(Set<Integer> zones, LocalDateTime from, LocalDateTime to, int deviceId, int reasonId, String type) {
        Block b = new Block();
        b.zones = zones;
        b.from = from;
        b.to = to;
        int zoneId = zones != null && zones.size() == 1 ? zones.iterator().next() : -1;
        if (zoneId > 0 && deviceId < 0 && c.zones.containsKey(zoneId)) deviceId = J.num(c.zones.get(zoneId), "device_id", -1);
        LocalDateTime last = to.toLocalDate().isAfter(from.toLocalDate()) ? from.toLocalDate().atTime(23, 59, 59) : to;
        b.event = J.obj("id", c.idFor("event/" + type + "/" + reasonId + "/" + from), "device_id", deviceId, "zone_id", zoneId,
                "reason_id", reasonId, "date", J.DATE.format(from), "start_time", J.TIME.format(from),
                "end_time", J.TIME.format(last), "operation", "MUST_NOT", "reason_type", type);
        return b;
    }

    private Set<Integer> zonesOfDevice(int deviceId) {
        Set<Integer> s = new HashSet<>();
        for (JsonObject z : c.zones.values()) {
            if (J.num(z, "device_id", -1) == deviceId) s.add(z.get("id").getAsInt());
        }
        return s;
    }

    /**
     * The times watering must not happen in the group: each user skip or rain delay (one block a day, reason_id = -skip id)
     * and each enabled restriction on the days from..to (reason_id = restriction id).
     */
    List<Block> blocks(int gid, LocalDate from, LocalDate to) {
        List<Block> blocks = new ArrayList<>();
        for (JsonObject s : c.skips.values()) {
            if (J.num(s, "_gid", -1) != gid) continue;
            int reason = -s.get("id").getAsInt();
            LocalDate d0 = J.date(J.str(s, "date", null));
            if (d0 == null) continue;
            String scope = J.str(s, "scope_type", "GROUP");
            int scopeId = J.num(s, "scope_id", -1);
            Set<Integer> zones = null;
            int device = -1;
            if (scope.equals("ZONE")) {
                zones = Collections.singleton(scopeId);
            } else if (scope.equals("DEVICE") && c.devices.containsKey(scopeId)) {
                zones = zonesOfDevice(scopeId);
                device = scopeId;
            }
            LocalTime st = J.time(J.str(s, "start_time", null));
            LocalTime et = J.time(J.str(s, "end_time", null));
            if (st != null && et != null) {
                blocks.add(block(zones, d0.atTime(st), et.isAfter(st) ? d0.atTime(et) : d0.plusDays(1).atStartOfDay(), device, reason));
            } else {
                for (int i = 0; i < Math.max(1, J.num(s, "days", 1)); i++) {
                    blocks.add(block(zones, d0.plusDays(i).atStartOfDay(), d0.plusDays(i + 1).atStartOfDay(), device, reason));
                }
            }
        }
        for (JsonObject k : c.constraints.values()) {
            if (J.num(k, "_gid", -1) != gid || !J.bool(k, "enabled", true)) continue;
            Set<Integer> zones = new HashSet<>();
            for (int z : J.ints(k, "zones")) zones.add(z);
            int reason = k.get("id").getAsInt();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                if (!onDay(k, d)) continue;
                String range = J.str(k, "range_opt", "SPECIFIC");
                LocalTime st = range.equals("DAYTIME") ? LocalTime.of(6, 0) : range.equals("NIGHTTIME") ? LocalTime.of(18, 0)
                        : range.equals("ALLDAY") ? LocalTime.MIDNIGHT : J.time(J.str(k, "start_time", null));
                LocalTime et = range.equals("DAYTIME") ? LocalTime.of(18, 0) : range.equals("NIGHTTIME") ? LocalTime.of(6, 0)
                        : range.equals("ALLDAY") ? LocalTime.MIDNIGHT : J.time(J.str(k, "end_time", null));
                if (st == null || et == null) continue;
                if (et.isAfter(st)) {
                    blocks.add(block(zones, d.atTime(st), d.atTime(et), -1, reason));
                } else {
                    if (et.isAfter(LocalTime.MIDNIGHT)) blocks.add(block(zones, d.atStartOfDay(), d.atTime(et), -1, reason));
                    blocks.add(block(zones, d.atTime(st), d.plusDays(1).atStartOfDay(), -1, reason));
                }
            }
        }
        return blocks;
    }

    private int groupOf(JsonObject zone) {
        JsonObject d = c.devices.get(J.num(zone, "device_id", -1));
        return d == null ? -1 : J.num(d, "group_id", -1);
    }

    /**
     * The smart zones' runs on the days from..to: each enabled SMART zone waters every period days of its model
     * (CloudServer.estimate) for its duration, one zone after another from the start of the group's watering window.
     * A zone's runs begin when the scheduler first sees it smart. Each run is blocked by what blocks programs and by the
     * regulations, weather and soil moisture that stop smart watering.
     */
    List<Run> smartRuns(int gid, LocalDate from, LocalDate to) {
        JsonObject setting = c.groups.get(gid).getAsJsonObject("setting");
        int gap = J.num(setting, "min_schedule_gap", 1);
        List<Block> blocks = blocks(gid, from, to.plusDays(1));
        blocks.addAll(systemBlocks(gid, from, to.plusDays(1)));
        List<Run> runs = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            List<Integer> ids = new ArrayList<>();
            List<Integer> minutes = new ArrayList<>();
            for (JsonObject z : c.zones.values()) {
                if (groupOf(z) != gid || !"SMART".equals(J.str(z, "smart", "")) || !J.bool(z, "enabled", true)) continue;
                int zid = z.get("id").getAsInt();
                LocalDate seen = smartSince.computeIfAbsent(zid, k -> LocalDateTime.now(J.zone())).toLocalDate();
                JsonObject model = c.estimate(z, new HashMap<>());
                int period = Integer.parseInt(J.str(model, "period", "1").split(" ")[0]);
                if (d.isBefore(seen) || ChronoUnit.DAYS.between(seen, d) % period != 0) continue;
                ids.add(zid);
                minutes.add(Integer.parseInt(J.str(model, "duration", "1").split(" ")[0]));
            }
            int[] zs = new int[ids.size()];
            int[] ms = new int[ids.size()];
            for (int i = 0; i < zs.length; i++) {
                zs[i] = ids.get(i);
                ms[i] = minutes.get(i);
            }
            for (Run r : sequence(gid, zs, ms, d.atTime(J.num(setting, "prefer_start", 0) % 24, 0), gap, true)) {
                if (r.start.isBefore(smartSince.get(r.zone))) continue;
                r.source = "SMART";
                r.id = c.idFor("smart/" + r.zone + "/" + d);
                for (Block b : blocks) {
                    if ((b.zones == null || b.zones.contains(r.zone)) && r.start.isBefore(b.to) && r.end.isAfter(b.from)) r.blocked = true;
                }
                runs.add(r);
            }
        }
        return runs;
    }

    private static boolean followed(String status) {
        return "SYS_YES".equals(status) || "USER_YES".equals(status);
    }

    /**
     * What stops smart watering on the days from..to: each time restriction of a regulation the group follows, every day
     * (reason_id = the regulation); each day that a followed day restriction leaves out (weekly[0] = Monday); each day whose
     * weather passes the group's limits: a low below sys_wc_t_value (reason_id -1), rain at or above sys_wc_rain_value
     * (-2) or wind at or above sys_wc_wind_value (-3), a limit of 0 being off for rain and wind, in the owner's unit; and
     * today for the zones of a sensor whose last moisture reading reaches its skip threshold sys_mc_value (reason_id =
     * the sensor).
     */
    List<Block> systemBlocks(int gid, LocalDate from, LocalDate to) {
        List<Block> blocks = new ArrayList<>();
        for (JsonObject reg : c.regulations.values()) {
            if (J.num(reg, "_gid", -1) != gid || !followed(J.str(reg, "status", ""))) continue;
            int reason = reg.get("id").getAsInt();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
                for (JsonElement e : J.arr(reg, "time_restrictions")) {
                    LocalTime st = J.time(J.str(e.getAsJsonObject(), "start_time", null));
                    LocalTime et = J.time(J.str(e.getAsJsonObject(), "end_time", null));
                    if (st != null && et != null && et.isAfter(st)) blocks.add(block(null, d.atTime(st), d.atTime(et), -1, reason, "REGULATION"));
                }
                for (JsonElement e : J.arr(reg, "day_restrictions")) {
                    JsonObject day = e.getAsJsonObject();
                    boolean on = false;
                    for (JsonElement x : J.arr(reg, "restriction_status")) {
                        JsonObject st = x.getAsJsonObject();
                        if (J.num(st, "restriction_id", -1) == J.num(day, "id", -2)) on = followed(J.str(st, "status", ""));
                    }
                    if (on && !J.flag(day, "weekly", d.getDayOfWeek().getValue() - 1)) {
                        blocks.add(block(null, d.atStartOfDay(), d.plusDays(1).atStartOfDay(), -1, reason, "REGULATION"));
                    }
                }
            }
        }
        JsonObject setting = c.groups.get(gid).getAsJsonObject("setting");
        String unit = J.str(c.users.get(J.num(c.groups.get(gid), "_owner", -1)), "unit", "SI");
        double rain = J.dbl(setting, "sys_wc_rain_value", 0), wind = J.dbl(setting, "sys_wc_wind_value", 0);
        for (JsonElement e : c.weathers(gid, unit)) {
            JsonObject w = e.getAsJsonObject();
            LocalDate d = J.date(J.str(w, "date", null));
            if (d == null || d.isBefore(from) || d.isAfter(to)) continue;
            List<Integer> reasons = new ArrayList<>();
            if (J.dbl(w, "Tmin", 0) < J.dbl(setting, "sys_wc_t_value", 0)) reasons.add(-1);
            if (rain > 0 && J.dbl(w, "precip", 0) >= rain) reasons.add(-2);
            if (wind > 0 && J.dbl(w, "wind_speed", 0) >= wind) reasons.add(-3);
            for (int reason : reasons) blocks.add(block(null, d.atStartOfDay(), d.plusDays(1).atStartOfDay(), -1, reason, "SYS_WEATHER"));
        }
        LocalDate today = LocalDate.now(J.zone());
        for (JsonObject s : c.sensors.values()) {
            List<double[]> list = c.readings.get(s.get("id").getAsInt());
            if (J.num(s, "group_id", -1) != gid || list == null || list.isEmpty() || today.isBefore(from) || today.isAfter(to)) continue;
            double moisture = list.get(list.size() - 1)[1];
            if ((moisture > 1 ? moisture / 100 : moisture) < J.dbl(s, "sys_mc_value", 0.8)) continue;
            Set<Integer> zones = new HashSet<>();
            int master = J.num(s, "master_zone", -1);
            if (master > 0) zones.add(master);
            for (int z : J.ints(s, "zones")) zones.add(z);
            Block b = block(master > 0 ? Collections.singleton(master) : zones, today.atStartOfDay(), today.plusDays(1).atStartOfDay(), -1,
                    s.get("id").getAsInt(), "SYS_MOISTURE");
            b.zones = zones;
            blocks.add(b);
        }
        return blocks;
    }

    JsonArray events(int gid) {
        LocalDate today = LocalDate.now(J.zone());
        JsonArray a = new JsonArray();
        for (Block b : blocks(gid, today.minusDays(PAST_DAYS), today.plusDays(FUTURE_DAYS))) a.add(b.event);
        for (Block b : systemBlocks(gid, today.minusDays(PAST_DAYS), today.plusDays(FUTURE_DAYS))) a.add(b.event);
        return a;
    }

    private LocalDate firstDay(int gid) {
        LocalDate first = LocalDate.now(J.zone());
        for (JsonObject p : c.programs.values()) {
            if (J.num(p, "_gid", -1) != gid) continue;
            LocalDate d = J.local(Instant.ofEpochMilli(p.get("_created").getAsLong())).toLocalDate();
            if (d.isBefore(first)) first = d;
        }
        return first;
    }

    /** The watering that happened from day from on (runs that started, cut at now), or the runs a skip saved when saved is set. */
    List<Run> history(int gid, LocalDate from, LocalDate to, boolean saved) {
        LocalDateTime now = LocalDateTime.now(J.zone());
        LocalDate first = firstDay(gid);
        List<Run> all = programRuns(gid, from.isBefore(first) ? first : from, to);
        if (!saved) all.addAll(manualRuns(gid));
        List<Run> runs = new ArrayList<>();
        for (Run r : all) {
            if (r.blocked != saved || !r.start.isBefore(now) || r.start.toLocalDate().isBefore(from)) continue;
            if (r.end.isAfter(now)) r.end = now;
            runs.add(r);
        }
        return runs;
    }

    double savedVolume(int gid, LocalDate from) {
        double v = 0;
        for (Run r : history(gid, from, LocalDate.now(J.zone()), true)) {
            v += ChronoUnit.SECONDS.between(r.start, r.end) / 60.0 * flow(c.zones.get(r.zone));
        }
        return v;
    }

    private static double overlapMinutes(Run r, LocalDateTime a, LocalDateTime b) {
        LocalDateTime s = r.start.isAfter(a) ? r.start : a;
        LocalDateTime e = r.end.isBefore(b) ? r.end : b;
        return e.isAfter(s) ? ChronoUnit.SECONDS.between(s, e) / 60.0 : 0;
    }

    /** statistics.json: per bucket of the period, watering minutes and volume, rainfall and the sensors' mean readings. */
    JsonObject statistics(int gid, Map<String, String> q) {
        LocalDate start = J.date(q.get("start_date"));
        LocalDate end = J.date(q.get("end_date"));
        LocalDate today = LocalDate.now(J.zone());
        if (start == null) start = today;
        if (end == null || end.isBefore(start)) end = start;
        String scope = q.containsKey("scope_type") ? q.get("scope_type") : "GROUP";
        int scopeId = q.containsKey("scope_id") ? Integer.parseInt(q.get("scope_id").trim()) : gid;
        Set<Integer> zoneSet = new HashSet<>();
        for (JsonObject z : c.zones.values()) {
            int zid = z.get("id").getAsInt();
            int dev = J.num(z, "device_id", -1);
            if (scope.equals("ZONE") ? zid == scopeId : scope.equals("DEVICE") ? dev == scopeId
                    : c.devices.containsKey(dev) && J.num(c.devices.get(dev), "group_id", -1) == gid) {
                zoneSet.add(zid);
            }
        }
        List<LocalDateTime[]> buckets = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        LocalDateTime last = end.plusDays(1).atStartOfDay();
        String period = q.containsKey("period") ? q.get("period") : "DAILY";
        if (period.equals("TOTALLY")) {
            buckets.add(new LocalDateTime[]{start.atStartOfDay(), last});
            labels.add(J.DATE.format(start));
        } else if (period.equals("MONTHLY")) {
            for (LocalDate m = start.withDayOfMonth(1); m.atStartOfDay().isBefore(last); m = m.plusMonths(1)) {
                LocalDateTime a = m.isBefore(start) ? start.atStartOfDay() : m.atStartOfDay();
                LocalDateTime b = m.plusMonths(1).atStartOfDay();
                buckets.add(new LocalDateTime[]{a, b.isAfter(last) ? last : b});
                labels.add(J.DATE.format(m));
            }
        } else {
            boolean hourly = period.equals("HOURLY");
            for (LocalDateTime t = start.atStartOfDay(); t.isBefore(last); t = hourly ? t.plusHours(1) : t.plusDays(1)) {
                buckets.add(new LocalDateTime[]{t, hourly ? t.plusHours(1) : t.plusDays(1)});
                labels.add(hourly ? J.DATE_TIME.format(t) : J.DATE.format(t));
            }
        }
        List<Run> runs = new ArrayList<>();
        for (Run r : history(gid, start, end, false)) {
            if (zoneSet.contains(r.zone)) runs.add(r);
        }
        List<double[]> readings = new ArrayList<>();
        for (JsonObject s : c.sensors.values()) {
            boolean linked = zoneSet.contains(J.num(s, "master_zone", -1));
            for (int z : J.ints(s, "zones")) linked |= zoneSet.contains(z);
            List<double[]> list = c.readings.get(s.get("id").getAsInt());
            if (linked && list != null) readings.addAll(list);
        }
        int n = buckets.size();
        double[][] series = new double[6][n];   // irrigation, used_volume, rainfall, moisture, temperature, sunlight
        for (int i = 0; i < n; i++) {
            LocalDateTime a = buckets.get(i)[0], b = buckets.get(i)[1];
            for (Run r : runs) {
                double m = overlapMinutes(r, a, b);
                series[0][i] += m;
                series[1][i] += m * flow(c.zones.get(r.zone));
            }
            for (JsonObject rain : c.rains) {
                LocalDate d = J.date(J.str(rain, "date", null));
                if (J.num(rain, "_gid", -1) == gid && !d.atStartOfDay().isBefore(a) && d.atStartOfDay().isBefore(b)) {
                    series[2][i] += J.dbl(rain, "precip", 0);
                }
            }
            int count = 0;
            for (double[] rd : readings) {
                LocalDateTime t = J.local(Instant.ofEpochMilli((long) rd[0]));
                if (t.isBefore(a) || !t.isBefore(b)) continue;
                count++;
                for (int k = 0; k < 3; k++) series[3 + k][i] += rd[1 + k];
            }
            for (int k = 0; k < 3 && count > 0; k++) series[3 + k][i] /= count;
        }
        String[] names = {"irrigation", "used_volume", "rainfall", "moisture", "temperature", "sunlight"};
        Set<String> wanted = new HashSet<>();
        String types = q.containsKey("data_types") ? q.get("data_types").replace("[", "").replace("]", "") : "";
        for (String t : types.split(",")) {
            if (!t.trim().isEmpty()) wanted.add(t.trim());
        }
        JsonObject out = J.obj("dates", labels);
        for (int k = 0; k < names.length; k++) {
            if (wanted.isEmpty() || wanted.contains(names[k])) {
                JsonArray a = new JsonArray();
                for (double v : series[k]) a.add(Math.round(v * 1000) / 1000.0);
                out.add(names[k], a);
            }
        }
        return out;
    }

    /** The next run after now (next) or the last one started (!next) among runs, for one device or zone; null when none. */
    static JsonElement runTime(List<Run> runs, boolean next, int deviceId, int zoneId) {
        LocalDateTime now = LocalDateTime.now(J.zone());
        LocalDateTime best = null;
        for (Run r : runs) {
            if (deviceId >= 0 && r.device != deviceId || zoneId >= 0 && r.zone != zoneId) continue;
            boolean after = r.start.isAfter(now);
            if (next && after && (best == null || r.start.isBefore(best))) best = r.start;
            if (!next && !after && (best == null || r.start.isAfter(best))) best = r.start;
        }
        return best == null ? null : J.dateTime(J.instant(best));
    }
}

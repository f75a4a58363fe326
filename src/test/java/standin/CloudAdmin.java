// Stands in for the vendor's admin tools on the cloud stand-in: roles, subscriptions, edits and readings made outside the app, a product cut off.
package standin;

import com.google.gson.JsonObject;

public final class CloudAdmin {

    public static void setRole(CloudServer cloud, String name, String role) {
        synchronized (cloud) {
            for (JsonObject user : cloud.users.values()) {
                if (J.str(user, "name", "").equals(name)) {
                    user.addProperty("role", role);
                }
            }
        }
    }

    /** Sets the subscription dates of the device with this serial, as the vendor's billing does. */
    public static void setSubscription(CloudServer cloud, String serial, java.time.Instant nextCharge, java.time.Instant serviceEnd) {
        synchronized (cloud) {
            for (JsonObject device : cloud.devices.values()) {
                if (J.str(device, "serial", "").equals(serial)) {
                    device.add("device_sub", J.obj("next_charge", J.dateTime(nextCharge), "service_end", J.dateTime(serviceEnd)));
                }
            }
        }
    }

    /** Sets fields of a zone the cloud holds, as an edit made elsewhere would (JSON text, merged). */
    public static void setZone(CloudServer cloud, int zoneId, String fields) {
        synchronized (cloud) {
            J.merge(cloud.zones.get(zoneId), J.parse(fields));
        }
    }

    /** Records a sensor's reading taken at the given time (epoch ms). */
    public static void addReading(CloudServer cloud, String serial, long at, double moisture, double temperature, double illumination) {
        synchronized (cloud) {
            for (JsonObject s : cloud.sensors.values()) {
                if (J.str(s, "serial", "").equals(serial)) {
                    cloud.readings.computeIfAbsent(s.get("id").getAsInt(), id -> new java.util.ArrayList<>())
                            .add(new double[]{at, moisture, temperature, illumination});
                }
            }
        }
    }

    /** Takes the product of this serial off the network (its power cut), so the cloud reports it OFFLINE. */
    public static void offline(StandIns standIns, String serial) throws Exception {
        standIns.product(serial).stop();
        // the broker hears of the disconnect a moment after the product has gone
        for (int i = 0; i < 250 && standIns.broker.online(serial); i++) Thread.sleep(20);
    }
}

// Stands in for the vendor's admin tools on the cloud stand-in: giving an account its role.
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

    /** Takes the product of this serial off the network (its power cut), so the cloud reports it OFFLINE. */
    public static void offline(StandIns standIns, String serial) throws Exception {
        standIns.product(serial).stop();
    }
}

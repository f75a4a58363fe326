/*
 * Checks the model layer without a server. Cache.load fills the user, groups, zones, programs and
 * the current group from one index document. Zone.toDiff must hold only changed fields, nested
 * ones included. DateTime must read and write zone-less server times under a chosen default time
 * zone. tearDown clears the Cache and resets the default time zone, both process-wide, so neither
 * leaks into later tests.
 */
package com.teldevio.home.serverAPI;

import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.DateTime;
import com.teldevio.home.spriteData.Zone;
import com.teldevio.home.utils.DateStringUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ModelLayerTest {

    /**
     * Index with two groups; the current group lists device 8 before device 7, has two zones on
     * device 7 and one program.
     */
    private static final String INDEX = "{\"user\":{\"id\":1,\"name\":\"ann\"},"
            + "\"groups\":[{\"id\":7,\"name\":\"Home\"},{\"id\":9,\"name\":\"Cabin\"}],"
            + "\"current_group\":{\"id\":7,\"name\":\"Home\",\"setting\":{\"active_windows\":[]},"
            + "\"devices\":[{\"id\":8,\"serial\":\"V8\",\"group_id\":7},{\"id\":7,\"serial\":\"C7\",\"group_id\":7}],"
            + "\"zones\":[{\"id\":1,\"ith\":1,\"name\":\"Lawn\",\"device_id\":7,\"plant_species\":[]},{\"id\":2,\"ith\":2,\"name\":\"Bed\",\"device_id\":7,\"plant_species\":[]}],"
            + "\"programs\":[{\"id\":3,\"name\":\"Morning\"}],\"info\":{}}}";

    @After
    public void tearDown() {
        Cache.clearCache();
        TimeZone.setDefault(null);
    }

    @Test
    public void indexFillsCacheWithCurrentGroupAndMasterDevice() throws Exception {
        Cache.load(new JSONObject(INDEX));

        assertEquals("ann", Cache.getUser().name);
        assertEquals(2, Cache.getDeviceGroups().size());
        assertEquals(2, Cache.getZones().size());
        assertEquals("Bed", Cache.getZones().get(1).name);
        assertEquals(1, Cache.getPrograms().size());
        CurrentDeviceGroup current = CurrentDeviceGroup.getCurrent();
        assertEquals(7, current.id);
        // The master device is C7 although V8 is listed first, so it is not simply the first
        // device in the list.
        assertEquals("C7", current.getMasterDevice().serial);
    }

    @Test
    public void diffHoldsOnlyChangedFieldsNestedOnes() throws Exception {
        Zone old = Zone.fromJson("{\"id\":1,\"name\":\"Lawn\",\"area\":100,\"last_run\":{\"utc\":\"2024-03-05 06:30:00\"}}");
        // Reparsing old's JSON gives a separate object, so editing it leaves old unchanged for the
        // comparison.
        Zone edited = Zone.fromJson(old.toJson());
        edited.name = "Front lawn";
        edited.last_run.utc = DateTime.fromJson("{\"utc\":\"2024-03-06 06:30:00\"}").utc;

        JSONObject diff = edited.toDiff(old);

        assertEquals("Front lawn", diff.getString("name"));
        assertFalse(diff.has("area"));
        assertEquals("2024-03-06 06:30:00", diff.getJSONObject("last_run").getString("utc"));
        // Only utc changed inside last_run, so the nested diff holds that one key; a copy with no
        // edits gives an empty diff.
        assertEquals(1, diff.getJSONObject("last_run").length());
        assertEquals(0, Zone.fromJson(old.toJson()).toDiff(old).length());

        // a name holding braces is a plain value, and a date the old copy lacked goes whole
        edited.name = "Bed {north}";
        diff = edited.toDiff(Zone.fromJson("{\"id\":1,\"name\":\"Lawn\",\"area\":100}"));
        assertEquals("Bed {north}", diff.getString("name"));
        assertEquals("2024-03-06 06:30:00", diff.getJSONObject("last_run").getString("utc"));

        // a plain field the old copy lacked goes, and so do the changed fields after it
        edited.area = 120;
        // The old name is JSON null here, so name still counts as changed, and area going from 100
        // to 120 must appear next to it.
        diff = edited.toDiff(Zone.fromJson("{\"id\":1,\"name\":null,\"area\":100}"));
        assertEquals("Bed {north}", diff.getString("name"));
        assertEquals(120, diff.getInt("area"));
    }

    @Test
    public void zoneLessServerTimesReadInLocalZoneAndUtcShifted() throws Exception {
        // Set before parsing because local_date and local_time carry no offset and are read in the
        // default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        DateTime time = DateTime.fromJson("{\"local_date\":\"2024-03-05\",\"local_time\":\"06:30:00\",\"utc\":\"2024-03-05 14:30:00\"}");

        assertEquals("2024-03-05", DateStringUtil.getDateString("yyyy-MM-dd", time.local_date));
        assertEquals("06:30", DateStringUtil.getDateString("HH:mm", time.local_time));
        // utc is read as UTC rather than in the default zone: 14:30 UTC is eight hours ahead of
        // the 06:30 local_time read above.
        assertEquals(1709649000000L, DateStringUtil.getUtcTime(time.utc).getTime());
        // Written back, all three fields keep the exact text they were read from.
        JSONObject written = new JSONObject(time.toJson());
        assertEquals("2024-03-05", written.getString("local_date"));
        assertEquals("06:30:00", written.getString("local_time"));
        assertEquals("2024-03-05 14:30:00", written.getString("utc"));
    }
}

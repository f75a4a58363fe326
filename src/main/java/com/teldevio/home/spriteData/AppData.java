package com.teldevio.home.spriteData;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps per-device water-now state in static maps keyed by device id: a pending duration and an
 * in-transition flag. The values last only as long as the process.
 */
public class AppData {

    private static Map<Integer, Integer> NextWaterNowDurations = new HashMap<>();
    private static Map<Integer, Boolean> WaterNowStatusInTransition = new HashMap<>();

    /**
     * Returns -1 when no duration is stored, so a stored -1 reads the same as none.
     */
    public static int getNextWaterNowDuration(int device_id) {
        Integer res = NextWaterNowDurations.get(device_id);
        return res == null ? -1 : res;
    }

    public static void setNextWaterNowDuration(int device_id, int duration) {
        NextWaterNowDurations.put(device_id, duration);
    }

    /**
     * Removes the entry only when the getter returns something other than -1, so an entry holding
     * -1 stays in the map.
     */
    public static void clearNextWaterNowDuration(int device_id) {
        if (getNextWaterNowDuration(device_id) != -1) {
            NextWaterNowDurations.remove(device_id);
        }
    }

    public static boolean getWaterNowStatusInTransition(int device_id) {
        return WaterNowStatusInTransition.get(device_id) == null ? false : WaterNowStatusInTransition.get(device_id);
    }

    public static void setWaterNowStatusInTransition(int device_id, boolean inTransition) {
        WaterNowStatusInTransition.put(device_id, inTransition);
    }

    /**
     * Clears the durations of all devices; the transition flags are kept.
     */
    public static void resetNextWaterNowDuration() {
        NextWaterNowDurations.clear();
    }
}

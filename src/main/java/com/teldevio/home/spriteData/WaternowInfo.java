/*
 * Bundles the state of a manual watering run: the current zone, the list of all zones, a zone
 * duration and a device duration in seconds. Values are set once in the constructor and only read
 * back through getters.
 */
package com.teldevio.home.spriteData;

import java.util.List;

public final class WaternowInfo {
    private int currZone = 0;
    private int zoneSeconds =0;
    private int deviceSeconds  = 0;
    /**
     * Stored as passed in, not copied, so later changes by the caller show through getAllZones.
     */
    private List<Integer> allZones;

    public WaternowInfo(int currZone, List<Integer> allZones, int zoneSeconds, int deviceSeconds) {
        this.currZone = currZone;
        this.zoneSeconds = zoneSeconds;
        this.deviceSeconds = deviceSeconds;
        this.allZones = allZones;
    }

    public int getCurrZone() {
        return currZone;
    }

    public int getZoneSeconds() {
        return zoneSeconds;
    }

    public int getDeviceSeconds() {
        return deviceSeconds;
    }

    public List<Integer> getAllZones() {
        return allZones;
    }
}

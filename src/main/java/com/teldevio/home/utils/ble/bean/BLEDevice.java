package com.teldevio.home.utils.ble.bean;

/**
 * One device found by a BLE scan.
 */
public class BLEDevice {

    private String deviceName;
    private String mac;

    public BLEDevice(String deviceName, String mac) {
        this.deviceName = deviceName;
        this.mac = mac;
    }

    /**
     * null when the device advertises no name.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public String getMac() {
        return mac;
    }
}

package com.teldevio.home.utils.ble.originV2;

import com.teldevio.home.utils.ble.bean.BLEDevice;

import io.reactivex.Observable;

import java.util.UUID;

/**
 * A BLE client for one product at a time: scan, connect, and request/reply over a characteristic.
 */
public interface BluetoothClient {

    /**
     * true when Bluetooth is on, turning it on if it is off.
     */
    boolean openBluetooth();

    /**
     * A BluetoothProfile.STATE_* value; STATE_CONNECTED (2) once the product is ready for write.
     */
    int getConnectStatus();

    /**
     * The name of the connected product, "" when none.
     */
    String getConnectedBleName();

    /**
     * Scans for millis ms, then completes. Each device is emitted once unless allowDuplicates,
     * then once per advertisement.
     */
    Observable<BLEDevice> search(int millis, boolean allowDuplicates);

    /**
     * Emits mac and completes when the product is connected and its reply notifications are on.
     */
    Observable<String> connect(String mac);

    /**
     * Writes one request and emits the product's whole reply, then completes.
     */
    Observable<String> write(String mac, UUID service, UUID characteristic, byte[] values);

    void disconnect(String mac);

    void cleanAll();
}

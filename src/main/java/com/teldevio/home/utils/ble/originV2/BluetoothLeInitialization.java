/*
 * Looks up the phone's Bluetooth adapter once per application context and hands it, the context
 * and the current LE scanner to the BLE clients.
 */
package com.teldevio.home.utils.ble.originV2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;

/**
 * Holds the phone's Bluetooth adapter for the BLE clients.
 */
public class BluetoothLeInitialization {

    private static BluetoothLeInitialization instance;

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;

    private BluetoothLeInitialization(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public static synchronized BluetoothLeInitialization getInstance(Context context) {
        // The application context is kept, not the caller's, so a passed Activity is not held. A
        // call with a different application context replaces the instance.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new BluetoothLeInitialization(appContext);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * null on a phone without Bluetooth.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * null while Bluetooth is off.
     */
    public BluetoothLeScanner getBluetoothLeScanner() {
        // Fetched on every call rather than cached, so a scanner is available once Bluetooth has
        // been turned on after this object was made.
        return bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
    }
}

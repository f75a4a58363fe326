package com.teldevio.home.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi: turns it on and lists the access points it sees.
 */
public class WifiAdmin {
    private WifiManager mWifiManager;

    public WifiAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openNetCard() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Starts a scan and returns the results known so far; may be null.
     */
    public List<ScanResult> getWifiList() {
        mWifiManager.startScan();
        return mWifiManager.getScanResults();
    }
}

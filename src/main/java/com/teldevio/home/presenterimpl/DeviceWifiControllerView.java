package com.teldevio.home.presenterimpl;

import java.util.List;
import java.util.Map;

/**
 * View of the Wi-Fi step of installation, implemented by DeviceWifiControllerActivity.
 */
public interface DeviceWifiControllerView {

    void showLoading();

    void hideLoading();

    void enterNetworkErrorPage();

    void successReturnNetwork();

    void failReturnNetwork();

    void gotoNextPageForSensor(String serial, int sensorId);

    void gotoNextPageForDevice(String serial);

    /**
     * Rows with "personName" (the SSID) and "desc" (a signal drawable id).
     */
    void refreshWifiInfo(List<Map<String, Object>> items);
}

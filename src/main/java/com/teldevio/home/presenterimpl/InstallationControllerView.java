package com.teldevio.home.presenterimpl;

import com.teldevio.home.spriteData.ProductType;

import java.util.Map;

/**
 * View of the installation pages, implemented by InstallationControllerActivity.
 */
public interface InstallationControllerView {

    /**
     * hardwareInfo is a HashMap, so it can travel as a Serializable extra.
     */
    void gotoDeviceWifiControlAct(Map<String, String> hardwareInfo);

    void alertDialogDeviceShow(String currentSsid, ProductType productType);

    void alertDialogShowBleError();

    void alertDialogShowNoDevice(boolean isGotInfoError, ProductType productType);

    void alertDialogShowInCorrectSerial();

    void alertDialogUnexpectedError(int code);

    void errorAddDevice();

    void successAddProduction();

    void showLoading();

    void hideLoading();
}

/*
 * Turns an installation flow type and a numeric screen step into three outputs for one install
 * screen: an instruction text, a step label and an image resource. Call init first, because it
 * stores the Context that every config method reads resources from. The getters then return
 * whatever the last call left behind. The fields persist across init calls, and a step that does
 * not assign a field keeps its earlier value. Full install flows label their steps out of five,
 * with an empty label on the first screen. Wi-Fi change and reinstall flows label out of four and
 * have no first-screen case.
 */
package com.teldevio.home.utils;

import android.content.Context;

import com.teldevio.home.R;
import com.teldevio.home.spriteData.ProductType;

public class InstallControllerData {

    /**
     * Screen steps carried as ints. The numbers run 1, 3, 4 and 5, and no constant has the value
     * 2.
     */
    public enum InstallSetup {
        beginToAddDevice(1),
        confirmHasDeviceWifi(3),
        deviceWifiController(4),
        confirmAddDevice(5);
        private int value;

        private InstallSetup(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }

        /**
         * Overloads the built-in valueOf(String) with a linear search over the four constants. For
         * example, valueOf(4) returns deviceWifiController, while 2, 0 or any other unmatched
         * number returns null.
         */
        public static InstallSetup valueOf(int v) {
            for (InstallSetup template : InstallSetup.values())
                if (template.toValue() == v)
                    return template;
            return null;
        }
    }

    public enum InstallationType {
        irrigationDevice,
        irrigationBleDevice,
        plantSensor,
        standalone,
        valve,
        changeDeviceWifiPassword,
        changeBleDeviceWifiPassword,
        changeSensorWifiPassword,
        changeValveWifiPassword,
        repeatInstallSensor,
        repeatInstallDevice,
        repeatInstallBleDevice,
        repeatInstallValve;

        /**
         * The Wi-Fi and BLE controller variants (install, Wi-Fi change and reinstall) map to
         * CONTROLLER, and the three valve variants map to VALVE. Every remaining constant falls to
         * SENSOR: plantSensor, standalone, changeSensorWifiPassword and repeatInstallSensor.
         */
        public ProductType getProductType() {
            if ((this == irrigationDevice || this == changeDeviceWifiPassword || this == repeatInstallDevice) || (this == irrigationBleDevice || this == changeBleDeviceWifiPassword || this == repeatInstallBleDevice)) {
                return ProductType.CONTROLLER;
            } else if (this == valve || this == changeValveWifiPassword || this == repeatInstallValve) {
                return ProductType.VALVE;
            } else {
                return ProductType.SENSOR;
            }
        }

        /**
         * True only for the three BLE variants. The config methods use the same split to choose
         * the spark images and texts.
         */
        public boolean isBleDevice() {
            return (this == irrigationBleDevice || this == changeBleDeviceWifiPassword || this == repeatInstallBleDevice);
        }
    }

    public enum fromWhereConfigureZone {
        fromInstallDevice,
        fromSettingInstallDevice
    }

    /**
     * Instruction text for the current screen, set by the config methods or overridden by
     * setTitle.
     */
    private String viewText;
    /**
     * Step label such as "step 3 of 5" from string resources; the empty string on the first screen
     * of a full install.
     */
    private String dvPage;
    /**
     * Drawable resource id. It stays 0 until some step assigns it, and steps that do not assign it
     * keep the previous screen's image.
     */
    int installImage;
    Context context;

    /**
     * Dispatches on the flow type so that each flow fills the fields through one config method.
     * For example, init(irrigationDevice, 4, ctx) calls configDevice(4, false), which sets the
     * Wi-Fi connect text, the step 3 of 5 label and the controller host image. The setup value
     * must be 1, 3, 4 or 5: any other number makes InstallSetup.valueOf return null, and the
     * switch in the config method then throws NullPointerException.
     */
    public void init(InstallationType type, int setup, Context context) {
        this.context = context;
        switch (type) {
            case irrigationDevice:
                configDevice(setup, false);
                break;
            case irrigationBleDevice:
                configDevice(setup, true);
                break;
            case valve:
                configValve(setup);
                break;
            // Standalone and plant sensor installs share the sensor screens.
            case standalone:
            case plantSensor:
                configSensor(setup);
                break;
            // Wi-Fi password change and reinstall share the same four-step screens.
            case changeDeviceWifiPassword:
            case repeatInstallDevice:
                configChangedDeviceWifi(setup, false);
                break;
            case changeBleDeviceWifiPassword:
            case repeatInstallBleDevice:
                configChangedDeviceWifi(setup, true);
                break;
            case changeValveWifiPassword:
            case repeatInstallValve:
                configChangeValveWifi(setup);
                break;
            case repeatInstallSensor:
            case changeSensorWifiPassword:
                configChangedSensorWifi(setup);
                break;
            // Every InstallationType constant has a case above, so this branch only guards against
            // additions to the enum.
            default:
                break;
        }
    }


    public String getViewText() {
        return viewText;
    }


    public String getDvPage() {
        return dvPage;
    }

    public int getInstallImage() {
        return installImage;
    }

    /**
     * Replaces the instruction text only until the next init call recomputes it.
     */
    public void setTitle(String title) {
        this.viewText = title;
    }


    /**
     * Full five-step controller install. BLE and Wi-Fi controllers share texts and labels, but the
     * BLE ones use spark images and a Bluetooth setup text. Step 4 of 5 has no case here, so no
     * screen is produced for it.
     */
    private void configDevice(int setup, boolean isBle) {
        InstallSetup s = InstallSetup.valueOf(setup);
        switch (s) {
            case beginToAddDevice:
                viewText = context.getResources().getString(R.string.installationControllerBeginInstruction);
                // The first screen shows no step counter.
                dvPage = "";
                if (isBle) {
                    installImage = R.drawable.install_spark_begin;
                } else {
                    installImage = R.drawable.home_controller_online;
                }
                break;
            // installImage is not assigned here, so this screen keeps the image of the step shown
            // before it on this instance, or 0 if none was.
            case confirmHasDeviceWifi:
                viewText = context.getResources().getString(R.string.installationControllerDistanceInstruction);
                dvPage = context.getResources().getString(R.string.installationStep2Of5);
                break;
            case deviceWifiController:
                if (isBle) {
                    // String.format with no arguments still reads format specifiers in the
                    // resource text, so a literal percent sign in it must be written as %%.
                    viewText = String.format(context.getResources().getString(R.string.installationSetupBTInstruction));
                    installImage = R.drawable.install_spark_host;
                } else {
                    // Fills the shared Wi-Fi connect instruction with the controller's value from
                    // ProductType, the same template the valve and sensor flows fill with their
                    // own type's value.
                    viewText = String.format(context.getResources().getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.CONTROLLER.getCorrectWifiTemp());
                    installImage = R.drawable.install_controller_host;
                }
                dvPage = context.getResources().getString(R.string.installationStep3Of5);
                break;
            case confirmAddDevice:
                viewText = context.getResources().getString(R.string.installationConfirmInstruction);
                dvPage = context.getResources().getString(R.string.installationStep5Of5);

                if (isBle) {
                    installImage = R.drawable.install_spark_confirm;
                } else {
                    installImage = R.drawable.install_controller_confirm;
                }

                break;
        }
    }

    /**
     * Five-step valve install with the same step layout and labels as the Wi-Fi controller, using
     * valve texts and images.
     */
    private void configValve(int setup) {
        InstallSetup s = InstallSetup.valueOf(setup);
        switch (s) {
            case beginToAddDevice:
                viewText = context.getResources().getString(R.string.installationValveBeginInstruction);
                dvPage = "";
                installImage = R.drawable.install_valve_begin;
                break;
            case confirmHasDeviceWifi:
                viewText = context.getResources().getString(R.string.installationValveDistanceInstruction);
                dvPage = context.getResources().getString(R.string.installationStep2Of5);
                break;
            case deviceWifiController:
                viewText = String.format(context.getResources().getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.VALVE.getCorrectWifiTemp());
                dvPage = context.getResources().getString(R.string.installationStep3Of5);
                installImage = R.drawable.install_valve_host;
                break;
            case confirmAddDevice:
                viewText = context.getResources().getString(R.string.installationConfirmInstruction);
                dvPage = context.getResources().getString(R.string.installationStep5Of5);
                installImage = R.drawable.install_valve_confirm;
                break;
        }
    }

    /**
     * Five-step sensor install, used for both the plantSensor and the standalone types.
     */
    private void configSensor(int setup) {

        InstallSetup s = InstallSetup.valueOf(setup);
        switch (s) {
            case beginToAddDevice:
                viewText = context.getResources().getString(R.string.installationSensorBeginInstruction);
                dvPage = "";
                installImage = R.drawable.install_sensor_begin;
                break;
            case confirmHasDeviceWifi:
                viewText = context.getResources().getString(R.string.installationSensorDistanceInstruction);
                dvPage = context.getResources().getString(R.string.installationStep2Of5);
                break;
            case deviceWifiController:
                viewText = String.format(context.getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.SENSOR.getCorrectWifiTemp());
                dvPage = context.getResources().getString(R.string.installationStep3Of5);
                installImage = R.drawable.install_sensor_host;
                break;
            case confirmAddDevice:
                viewText = context.getResources().getString(R.string.installationConfirmInstruction);
                dvPage = context.getResources().getString(R.string.installationStep5Of5);
                installImage = R.drawable.install_sensor_confirm;
                break;
        }
    }

    /**
     * Four-step Wi-Fi change or reinstall for controllers. It has no beginToAddDevice case, so
     * setup 1 leaves all three fields as they were, and confirmHasDeviceWifi becomes step 1 of 4.
     */
    private void configChangedDeviceWifi(int setup, boolean isBle) {
        InstallSetup s = InstallSetup.valueOf(setup);
        switch (s) {
            case confirmHasDeviceWifi:
                viewText = context.getResources().getString(R.string.changeControllerWifiBeginInstruction);
                dvPage = context.getResources().getString(R.string.installationStep1Of4);
                break;
            case deviceWifiController:
                if (isBle) {
                    // The BLE variant shows no instruction text on this screen, only the spark
                    // host image.
                    viewText = "";
                    installImage = R.drawable.install_spark_host;
                } else {
                    viewText = String.format(context.getResources().getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.CONTROLLER.getCorrectWifiTemp());
                    installImage = R.drawable.install_controller_host;
                }

                dvPage = context.getResources().getString(R.string.installationStep2Of4);
                break;
            case confirmAddDevice:
                viewText = context.getResources().getString(R.string.installationConfirmInstruction);
                dvPage = context.getResources().getString(R.string.installationStep4Of4);

                if (isBle) {
                    installImage = R.drawable.install_spark_confirm;
                } else {
                    installImage = R.drawable.install_controller_confirm;
                }

                break;
        }
    }

    /**
     * Valve counterpart of the four-step Wi-Fi change flow. Setup 1 changes nothing, and steps 3,
     * 4 and 5 map to 1, 2 and 4 of 4.
     */
    private void configChangeValveWifi(int setup) {
        InstallSetup s = InstallSetup.valueOf(setup);
        switch (s) {
            case confirmHasDeviceWifi:
                viewText = context.getResources().getString(R.string.changeValveWifiBeginInstruction);
                dvPage = context.getResources().getString(R.string.installationStep1Of4);
                break;
            case deviceWifiController:
                viewText = String.format(context.getResources().getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.VALVE.getCorrectWifiTemp());
                dvPage = context.getResources().getString(R.string.installationStep2Of4);
                installImage = R.drawable.install_valve_host;
                break;
            case confirmAddDevice:
                viewText = context.getResources().getString(R.string.installationConfirmInstruction);
                dvPage = context.getResources().getString(R.string.installationStep4Of4);
                installImage = R.drawable.install_valve_confirm;
                break;
        }
    }

    /**
     * Sensor counterpart of the four-step Wi-Fi change flow, shared by repeatInstallSensor and
     * changeSensorWifiPassword.
     */
    private void configChangedSensorWifi(int setup) {
        InstallSetup s = InstallSetup.valueOf(setup);
        switch (s) {
            case confirmHasDeviceWifi:
                viewText = context.getResources().getString(R.string.changeSensorWifiBeginInstruction);
                dvPage = context.getResources().getString(R.string.installationStep1Of4);
                break;
            case deviceWifiController:
                viewText = String.format(context.getString(R.string.installInstallationControllerConnectWifiIntroduce), ProductType.SENSOR.getCorrectWifiTemp());
                dvPage = context.getResources().getString(R.string.installationStep2Of4);
                installImage = R.drawable.install_sensor_host;
                break;
            case confirmAddDevice:
                viewText = context.getResources().getString(R.string.installationConfirmInstruction);
                dvPage = context.getResources().getString(R.string.installationStep4Of4);
                installImage = R.drawable.install_sensor_confirm;
                break;
        }
    }

}

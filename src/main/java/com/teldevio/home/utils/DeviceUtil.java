package com.teldevio.home.utils;

import com.teldevio.home.spriteData.CurrentDeviceGroup;
import com.teldevio.home.spriteData.Device;

public class DeviceUtil {

    /**
     * The status of the current group, i.e. of its first device that is not online; OFFLINE
     * when there is no current group.
     */
    public static Device.DeviceStatus getDeviceStatus() {
        CurrentDeviceGroup currentDeviceGroup = CurrentDeviceGroup.getCurrent();
        if (currentDeviceGroup == null) {
            return Device.DeviceStatus.OFFLINE;
        }
        return currentDeviceGroup.status();
    }
}

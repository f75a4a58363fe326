/*
 * A timestamp record holding local date, local time and UTC instants, serialized with gson.
 * validate does nothing. utc starts at epoch, and CurrentDeviceGroup treats that value as unset.
 */
package com.teldevio.home.spriteData;

import com.teldevio.home.exception.DataException;

import java.util.Date;

public class DateTime extends DBData {
    public Date local_date = new Date();
    public Date local_time = new Date();
    /**
     * Epoch default; CurrentDeviceGroup's next_run and next_sync use it to recognize the baseline.
     */
    public Date utc = new Date(0);

    public String toJson() {
        return gson.toJson(this);
    }

    public static DateTime fromJson(String json) {
        return gson.fromJson(json, DateTime.class);
    }

    public void validate() throws DataException {

    }

    //region DEBUG
    @Override
    public String toString() {
        return "DateTime{" +
                "local_date=" + local_date +
                ", local_time=" + local_time +
                ", utc=" + utc +
                '}';
    }
    //endregion
}

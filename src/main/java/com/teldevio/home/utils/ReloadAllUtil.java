/*
 * Eagerly created singleton whose accessor runs one pending weather reload before returning the
 * instance.
 */
package com.teldevio.home.utils;

import com.teldevio.home.utils.model.WeatherModel;

public class ReloadAllUtil {
    private static ReloadAllUtil reloadAllUtil = new ReloadAllUtil();
    public static int pendingReload = 0;

    public static ReloadAllUtil getInstance(){
        // Setting pendingReload to any nonzero value defers a WeatherModel reload to the next
        // getInstance call. The flag is cleared after that reload, so it runs once per request.
        if(pendingReload != 0) {
            reloadAllUtil.reload();
            pendingReload = 0;
        }
        return reloadAllUtil;
    }

    public void reload(){
        WeatherModel.getInstance().reload();
    }
}

/*
 * Drives the sensor firmware flow from a sensor's details screen. The cloud's version answer picks
 * either the up-to-date dialog or the update offer. The download manager's part is played by
 * copying the enqueued URI into the requested destination and broadcasting completion, and the
 * update screen then uploads over the sensor's access point. One test checks that the lawn product
 * reports the new version and that a Wi-Fi reconnect raises the change-Wi-Fi dialog. The other
 * checks that updating the bed sensor over the lawn sensor's access point changes neither version.
 */
package com.teldevio.home;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.teldevio.home.activity.SensorUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sensor firmware: the cloud's check, the download, and the upload over the sensor's access point. */
@RunWith(RobolectricTestRunner.class)
public class SensorFirmwareTest extends SensorScreens {

    @Test
    public void upToDateThenNewFirmwareIsDownloadedUploadedAndReadBack() throws Exception {
        account(true);
        Activity details = openDetails("Lawn sensor");

        // Matches the sw_version "1.0.0" that account gives every sensor, so the check shows the
        // up-to-date dialog.
        standIns.cloud.sensorFirmwareVersion = "1.0.0";
        details.findViewById(R.id.sensor_check_update).performClick();
        click(dialogWith(app.getString(R.string.sensorVersionUpdated)).getWindow().getDecorView(), app.getString(R.string.okay));

        // A version higher than the sensor's makes the check offer the update, and Yes starts the
        // download.
        standIns.cloud.sensorFirmwareVersion = "2.0.0";
        details.findViewById(R.id.sensor_check_update).performClick();
        click(dialogWith(app.getString(R.string.sensorVersionNeeded)).getWindow().getDecorView(), app.getString(R.string.commonYes));

        // the system's part: the download manager fetches the file into the folder asked for, then says so
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Phone.waitFor(() -> shadowOf(downloads).getRequestCount() > 0);
        // Request ids are scanned from 0 up to 4. If none of them holds a request, id stops at 5,
        // the request is null and the assertion below fails.
        long id = 0;
        while (id < 5 && shadowOf(downloads).getRequest(id) == null) id++;
        DownloadManager.Request[] request = {shadowOf(downloads).getRequest(id)};
        assertNotNull("nothing enqueued", request[0]);
        File file = new File(shadowOf(request[0]).getDestination().getPath());
        // Copies what the enqueued URI serves into the requested destination, as the download
        // manager would.
        try (InputStream in = new URL(shadowOf(request[0]).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The completion broadcast carries the id found above, so it names the request the app
        // enqueued.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        Activity update = next(details, SensorUpdateActivity.class);
        assertEquals("WHISPERER-2.0.0.bin", file.getName());
        update.findViewById(R.id.next).performClick();
        joinWifi("Teldevio_PLS_0001");
        update.findViewById(R.id.next).performClick();
        // The second Next, with the phone on the lawn sensor's access point, uploads the file; the
        // wait ends once the lawn product reports 2.0.0.
        assertTrue(Phone.waitFor(() -> "2.0.0".equals(standIns.product(LAWN).swVersion)));

        // the phone is back on the sensor's network after its restart
        long replied = System.currentTimeMillis() + 500;
        // Lets at least 500 ms of wall time pass before the reconnect broadcast.
        Phone.waitFor(() -> System.currentTimeMillis() > replied);
        Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(connected);
        dialogWith(app.getString(R.string.dialogSensorChangeWifi));
    }

    /** Mended: the refusal toasted that the sensor matches. */
    @Test
    public void anotherSensorsAccessPointGetsNothingAndIsNamedSo() throws Exception {
        account(true);
        Activity details = openDetails("Bed sensor");
        // downloaded before: the update screen opens at once
        File folder = app.getExternalFilesDir("/update_file/");
        folder.mkdirs();
        // The name matches the one the first test's download receives for version 2.0.0.
        Files.write(new File(folder, "WHISPERER-2.0.0.bin").toPath(), "WHISPERER-1 firmware 2.0.0\n".getBytes());

        standIns.cloud.sensorFirmwareVersion = "2.0.0";
        details.findViewById(R.id.sensor_check_update).performClick();
        click(dialogWith(app.getString(R.string.sensorVersionNeeded)).getWindow().getDecorView(), app.getString(R.string.commonYes));
        Activity update = next(details, SensorUpdateActivity.class);
        update.findViewById(R.id.next).performClick();
        // This access point belongs to the lawn sensor, while the bed sensor is the one being
        // updated.
        joinWifi("Teldevio_PLS_0001");
        update.findViewById(R.id.next).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast(),
                Phone.waitFor(() -> "The connected sensor is not the one you chose.".equals(ShadowToast.getTextOfLatestToast())));
        // Neither sensor's version moved from the 1.0.0 that account gave it.
        assertEquals("1.0.0", standIns.product(LAWN).swVersion);
        assertEquals("1.0.0", standIns.product(BED).swVersion);
    }
}

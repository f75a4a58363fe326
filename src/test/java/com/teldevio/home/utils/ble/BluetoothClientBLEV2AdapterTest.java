/*
 * Checks that BluetoothClientBLEV2Adapter.joinReply gathers a JSON reply sent in 20-byte
 * notifications and hands it back once, whole, and only with the final chunk.
 */
package com.teldevio.home.utils.ble;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class BluetoothClientBLEV2AdapterTest {

    @Test
    public void replySplitOverNotificationsComesOutWholeOnce() {
        // The ssid value holds braces and an escaped quote inside a string, and these must not end
        // the reply early.
        String reply = "{\"action\":\"wifi_list\",\"params\":{\"ssid\":\"a{b}\\\"c\",\"list\":[{\"rssi\":-40}]}}";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // notifications of 20 bytes, as a BLE link with the default MTU carries them
        for (int from = 0; from < bytes.length; from += 20) {
            byte[] chunk = Arrays.copyOfRange(bytes, from, Math.min(from + 20, bytes.length));
            assertEquals(from + 20 >= bytes.length ? reply : null, BluetoothClientBLEV2Adapter.joinReply(buffer, chunk));
        }
        // The buffer is left empty, ready for the next reply.
        assertEquals(0, buffer.size());
    }
}

// Stands in for a Spark controller's Bluetooth LE side, the peer of the phone's GATT client, played on Robolectric's
// Bluetooth shadows: it advertises its name, accepts the link, and answers each request written to its characteristic
// in notifications of at most 20 bytes; given home Wi-Fi credentials it comes online through the broker.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teldevio.home.utils.ble.BluetoothClientBLEV2Adapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

public final class BleProduct {
    private static final int NOTIFICATION_BYTES = 20;
    private static final java.util.UUID CLIENT_CONFIG = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final Product product;
    private final StandIns standIns;
    private final BluetoothDevice device;
    // the radio: the product's events reach the phone off its main thread, as a Binder thread brings them
    private final ExecutorService air = Executors.newSingleThreadExecutor();

    /** The product of standIns' access point, reached over BLE at mac instead. */
    public BleProduct(StandIns standIns, String mac) {
        this.standIns = standIns;
        this.product = standIns.accessPoint.product;
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(BluetoothClientBLEV2Adapter.teldevioBleName);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises its name to the phone's scanner; Bluetooth must be on. */
    public void advertise() {
        byte[] name = BluetoothClientBLEV2Adapter.teldevioBleName.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The advertisement is a single scan result handed to the shadow scanner, carrying only
        // the complete local name at -50 dBm, rather than a broadcast a real peripheral repeats
        // while it advertises.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime()));
    }

    /** A phone opened a link: offer the service and take the phone's callback, then let the link come up. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt link = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(BluetoothClientBLEV2Adapter.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BluetoothClientBLEV2Adapter.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(characteristic);
        BluetoothGattCallback phone = link.getGattCallback();
        link.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                phone.onCharacteristicWrite(g, c, status);
                String request = new String(link.getLatestWrittenBytes(), StandardCharsets.UTF_8);
                air.execute(() -> send(phone, g, c, answer(request)));
            }
        });
        // the shadow's connect() reports the accepted link to the callback
        air.execute(gatt::connect);
    }

    private static void send(BluetoothGattCallback phone, BluetoothGatt gatt, BluetoothGattCharacteristic c, String reply) {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        for (int from = 0; from < bytes.length; from += NOTIFICATION_BYTES) {
            phone.onCharacteristicChanged(gatt, c, Arrays.copyOfRange(bytes, from, Math.min(from + NOTIFICATION_BYTES, bytes.length)));
        }
    }

    private String answer(String request) {
        if (request.equals("device_info")) {
            JsonObject info = new JsonObject();
            info.addProperty("serial", product.serial);
            info.addProperty("version", product.version);
            info.addProperty("sw_version", product.swVersion);
            info.addProperty("model", product.model);
            info.addProperty("category", product.category);
            info.addProperty("zone_num", product.zoneNum);
            return info.toString();
        }
        JsonObject networks = standIns.accessPoint.networks;
        if (request.equals("wifi_info")) {
            JsonObject seen = new JsonObject();
            for (String ssid : networks.keySet()) {
                seen.add(ssid, networks.getAsJsonObject(ssid).get("dbm"));
            }
            return seen.toString();
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(request);
        } catch (RuntimeException e) {
            return "error";
        }
        if (!parsed.isJsonObject()) return "error";
        JsonObject command = parsed.getAsJsonObject();
        if (command.has("ssid")) {
            JsonObject network = networks.getAsJsonObject(command.get("ssid").getAsString());
            String password = command.has("password") ? command.get("password").getAsString() : "";
            if (network == null || !network.get("password").getAsString().equals(password)) return "error";
            // As on the access point, no network is joined: credentials that match the networks
            // table alone put the product online.
            product.ssid = command.get("ssid").getAsString();
            try {
                standIns.online(product);
            } catch (IOException e) {
                return "error";
            }
            return "ok";
        }
        if (command.has("zone") && command.has("status")) {
            int zone = command.get("zone").getAsInt();
            if (zone < 1 || zone > product.zoneNum) return "error";
            product.open[zone - 1] = command.get("status").getAsInt() == 1;
            return "ok";
        }
        return "error";
    }

    /** Goes out of the phone's range: the link drops. */
    public void leave() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    public void stop() {
        air.shutdownNow();
    }
}

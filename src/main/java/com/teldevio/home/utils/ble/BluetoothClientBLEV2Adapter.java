/*
 * Drives one BLE link for the whole app through the platform scanner and GATT API, and exposes
 * scan, connect and request/reply as RxJava Observables. search wraps a timed scan. connect opens
 * a GATT link whose GattCallback discovers the service and turns on notifications of the
 * characteristic; only then does the connect complete. write sends one request and parks its
 * emitter in static state until onReplyChunk has joined the notifications into a whole reply.
 * Link, callback, status, pending write and reply buffer are static and shared by every instance,
 * and closeGatt tears them all down together.
 */
package com.teldevio.home.utils.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.teldevio.home.utils.ble.bean.BLEDevice;
import com.teldevio.home.utils.ble.originV2.BluetoothClient;
import com.teldevio.home.utils.ble.originV2.BluetoothLeInitialization;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * BluetoothClient on the platform's BluetoothLeScanner and BluetoothGatt. A request is written to
 * the product's characteristic; its reply comes back as notifications of that characteristic,
 * possibly in several chunks, and is emitted whole.
 */
public class BluetoothClientBLEV2Adapter implements BluetoothClient {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    // client characteristic configuration, turns the notifications on
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The name a Spark controller advertises.
     */
    public static final String teldevioBleName = "Teldevio_Spark";

    /**
     * The product the screens connect to.
     */
    public static String connectMac = "";

    // One link for the whole app: each screen builds its own client and finds the link an earlier
    // screen made.
    private static volatile BluetoothGatt bluetoothGatt;
    /**
     * The callback of the current link. A callback that no longer equals this field ignores its
     * events, and that is how a replaced or closed link is cut off from the shared state.
     */
    private static volatile GattCallback gattCallback;
    /**
     * Becomes STATE_CONNECTED only in ready(), after notifications are on, not when the GATT link
     * itself comes up; write refuses until then.
     */
    private static volatile int connectStatus = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Emitter of the one write awaiting its reply. Requests must not overlap: a second write
     * replaces this field, and the first Observable then receives nothing further.
     */
    private static volatile ObservableEmitter<String> writeEmitter;
    /**
     * Bytes of the reply received so far. It is filled from the GATT callback thread and reset by
     * write, joinReply and cleanAll.
     */
    private static final ByteArrayOutputStream reply = new ByteArrayOutputStream();

    private final BluetoothLeInitialization initialization;

    public BluetoothClientBLEV2Adapter(BluetoothLeInitialization initialization) {
        this.initialization = initialization;
    }

    @Override
    public boolean openBluetooth() {
        BluetoothAdapter adapter = initialization.getBluetoothAdapter();
        // enable() is only tried when the adapter is off, and its result, whether turning on could
        // start, is returned as is.
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }

    @Override
    public int getConnectStatus() {
        return connectStatus;
    }

    @Override
    public String getConnectedBleName() {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null || connectStatus != BluetoothProfile.STATE_CONNECTED) {
            return "";
        }
        String name = gatt.getDevice().getName();
        return name == null ? "" : name;
    }

    @Override
    public Observable<BLEDevice> search(final int millis, final boolean allowDuplicates) {
        return Observable.create(emitter -> {
            final BluetoothLeScanner scanner = initialization.getBluetoothLeScanner();
            if (scanner == null) {
                emitter.tryOnError(new IOException("Bluetooth is off"));
                return;
            }
            final Set<String> found = new HashSet<>();
            final ScanCallback scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    BluetoothDevice device = result.getDevice();
                    // found holds the addresses seen in this subscription. Without
                    // allowDuplicates, the first advertisement of a device is emitted and later
                    // ones are dropped because add returns false.
                    if (allowDuplicates || found.add(device.getAddress())) {
                        emitter.onNext(new BLEDevice(device.getName(), device.getAddress()));
                    }
                }

                @Override
                public void onScanFailed(int errorCode) {
                    emitter.tryOnError(new IOException("BLE scan failed: " + errorCode));
                }
            };
            // The timer runs on the main looper. When it fires, completing the emitter runs the
            // cancellable below, which stops the scan.
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable timeUp = emitter::onComplete;
            // runs on complete, error or dispose
            emitter.setCancellable(() -> {
                handler.removeCallbacks(timeUp);
                scanner.stopScan(scanCallback);
            });
            scanner.startScan(scanCallback);
            // With millis of 0 or less the completion runs as soon as the main looper gets to it,
            // ending the scan almost at once.
            handler.postDelayed(timeUp, millis);
        });
    }

    @Override
    public Observable<String> connect(final String mac) {
        return Observable.create(emitter -> {
            // A malformed mac makes getRemoteDevice throw, and Observable.create delivers that to
            // the subscriber as an error.
            BluetoothDevice device = initialization.getBluetoothAdapter().getRemoteDevice(mac);
            // one product at a time; the attempt this one replaces ends silently
            if (gattCallback != null) {
                gattCallback.connectEmitter = null;
            }
            // Ends any earlier link. Its connect emitter is already cleared, so only a pending
            // write still gets the connection closed error.
            closeGatt();
            GattCallback callback = new GattCallback(mac, emitter);
            gattCallback = callback;
            connectStatus = BluetoothProfile.STATE_CONNECTING;
            BluetoothGatt gatt;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(initialization.getContext(), false, callback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(initialization.getContext(), false, callback);
            }
            // Callbacks may already be running on another thread when connectGatt returns, and
            // another connect may have replaced this attempt by then. The link is stored only if
            // this attempt is still current, and onConnectionStateChange stores it again on
            // success.
            if (gattCallback == callback) {
                bluetoothGatt = gatt;
            }
        });
    }

    @Override
    public Observable<String> write(final String mac, final UUID service, final UUID characteristic, final byte[] values) {
        return Observable.create(emitter -> {
            // Read once into a local so a concurrent closeGatt cannot null it between the checks
            // and the write.
            BluetoothGatt gatt = bluetoothGatt;
            if (gatt == null || connectStatus != BluetoothProfile.STATE_CONNECTED || !gatt.getDevice().getAddress().equals(mac)) {
                emitter.tryOnError(new IOException("not connected to " + mac));
                return;
            }
            BluetoothGattService gattService = gatt.getService(service);
            BluetoothGattCharacteristic gattCharacteristic = gattService == null ? null : gattService.getCharacteristic(characteristic);
            if (gattCharacteristic == null) {
                emitter.tryOnError(new IOException("no characteristic " + characteristic + " on " + mac));
                return;
            }
            // Cleared before the emitter is published, so left-over bytes of an earlier,
            // unfinished reply cannot prefix this one.
            reply.reset();
            // Set before the write starts, because the first notification of the reply may arrive
            // on the callback thread before writeCharacteristic returns.
            writeEmitter = emitter;
            gattCharacteristic.setValue(values);
            gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            // false means the stack did not take the write, so no reply will come and the emitter
            // is released at once.
            if (!gatt.writeCharacteristic(gattCharacteristic)) {
                writeEmitter = null;
                emitter.tryOnError(new IOException("write to " + mac + " did not start"));
            }
        });
    }

    @Override
    public void disconnect(String mac) {
        BluetoothGatt gatt = bluetoothGatt;
        // Only the current link is closed, and only when it goes to the given mac; any other mac
        // is ignored.
        if (gatt != null && gatt.getDevice().getAddress().equals(mac)) {
            closeGatt();
        }
    }

    @Override
    public void cleanAll() {
        closeGatt();
        writeEmitter = null;
        // The reply buffer is reset only here, in write and in joinReply; closeGatt leaves it
        // alone.
        reply.reset();
    }

    /**
     * Snapshots the pending emitters and clears every shared field before closing the link, and
     * errors the emitters last. A subscriber reacting to the error therefore finds the client
     * already disconnected and free to connect again.
     */
    private static void closeGatt() {
        BluetoothGatt gatt = bluetoothGatt;
        GattCallback callback = gattCallback;
        ObservableEmitter<String> pendingWrite = writeEmitter;
        ObservableEmitter<String> pendingConnect = null;
        if (callback != null) {
            pendingConnect = callback.connectEmitter;
            callback.connectEmitter = null;
        }
        // callbacks of a link let go are ignored from here on
        gattCallback = null;
        bluetoothGatt = null;
        writeEmitter = null;
        connectStatus = BluetoothProfile.STATE_DISCONNECTED;
        if (gatt != null) {
            // close releases the GATT client; a link that is only disconnected still holds it.
            gatt.disconnect();
            gatt.close();
        }
        if (pendingConnect != null) {
            pendingConnect.tryOnError(new IOException("connection closed"));
        }
        if (pendingWrite != null) {
            pendingWrite.tryOnError(new IOException("connection closed"));
        }
    }

    /**
     * Adds one notification to buffer. Returns the whole reply when it is complete, else null:
     * a reply starting with '{' ends where its braces balance (braces in strings don't count);
     * any other reply is all in its notification.
     */
    static String joinReply(ByteArrayOutputStream buffer, byte[] chunk) {
        buffer.write(chunk, 0, chunk.length);
        // The whole buffer is rescanned from its start on every chunk, so no brace or string state
        // has to survive between calls.
        byte[] bytes = buffer.toByteArray();
        int depth = 0;
        boolean inString = false, escaped = false, complete = false;
        for (byte b : bytes) {
            // At depth 0, whitespace is skipped and the first other byte decides the kind of
            // reply. A '{' starts the counting; anything else completes the reply at once, so a
            // chunk OK is returned as OK.
            if (depth == 0) {
                if (b == '{') {
                    depth = 1;
                } else if (b != ' ' && b != '\t' && b != '\r' && b != '\n') {
                    complete = true;
                    break;
                }
            } else if (inString) {
                // An escaped byte, such as the quote in \", never closes the string.
                if (escaped) {
                    escaped = false;
                } else if (b == '\\') {
                    escaped = true;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                complete = true;
                break;
            }
        }
        // An empty or whitespace-only buffer also ends here and stays buffered.
        if (!complete) {
            return null;
        }
        buffer.reset();
        // Every byte in the buffer is decoded, including any after the balancing brace, and then
        // trimmed.
        return new String(bytes, StandardCharsets.UTF_8).trim();
    }

    private static void onReplyChunk(byte[] chunk) {
        ObservableEmitter<String> emitter = writeEmitter;
        // A notification with no write waiting, or with no value, is dropped and not buffered.
        if (emitter == null || chunk == null) {
            return;
        }
        String whole = joinReply(reply, chunk);
        if (whole != null) {
            // Cleared before emitting, so a write the subscriber starts from onNext keeps its own
            // emitter.
            writeEmitter = null;
            emitter.onNext(whole);
            emitter.onComplete();
        }
    }

    /**
     * Connects, finds the product's characteristic and turns its notifications on, then the link
     * is ready. Callbacks come on a Binder thread.
     */
    private static class GattCallback extends BluetoothGattCallback {

        private final String mac;
        /**
         * Emitter of the connect Observable until ready() or fail() takes it. connect or closeGatt
         * may null it so that this attempt ends without a signal.
         */
        private ObservableEmitter<String> connectEmitter;

        GattCallback(String mac, ObservableEmitter<String> connectEmitter) {
            this.mac = mac;
            this.connectEmitter = connectEmitter;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Guard shared by every callback: events of a link that was replaced or closed must
            // not touch the shared state.
            if (this != gattCallback) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothGatt = gatt;
                if (!gatt.discoverServices()) {
                    fail(new IOException("service discovery on " + mac + " did not start"));
                }
            } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail(new IOException("disconnected from " + mac + ", status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (this != gattCallback) {
                return;
            }
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
            // Without the fixed service and characteristic the link is refused, whatever the
            // caller later passes to write.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                fail(new IOException(mac + " is not a Teldevio product"));
                return;
            }
            // setCharacteristicNotification only enables delivery in this phone's stack. The
            // descriptor write below asks the product itself to send notifications.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
            // A characteristic without the config descriptor is taken as ready.
            if (config == null) {
                ready();
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(config)) {
                fail(new IOException("notifications of " + mac + " could not be turned on"));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (this != gattCallback) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                ready();
            } else {
                fail(new IOException("notifications of " + mac + " could not be turned on, status " + status));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A successful write is ignored because the reply completes the write through
            // notifications. Only a failed write ends the pending one here.
            if (this != gattCallback || status == BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            ObservableEmitter<String> emitter = writeEmitter;
            writeEmitter = null;
            if (emitter != null) {
                emitter.tryOnError(new IOException("write to " + mac + " failed, status " + status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (this == gattCallback) {
                onReplyChunk(characteristic.getValue());
            }
        }

        // Android 13 and later call this one
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            if (this == gattCallback) {
                onReplyChunk(value);
            }
        }

        private void ready() {
            // Status is set before the emitter fires, so a subscriber that writes straight from
            // onNext passes write's connected check.
            connectStatus = BluetoothProfile.STATE_CONNECTED;
            ObservableEmitter<String> emitter = connectEmitter;
            connectEmitter = null;
            if (emitter != null) {
                emitter.onNext(mac);
                emitter.onComplete();
            }
        }

        /**
         * Takes both emitters before closeGatt, so they receive this specific error instead of
         * closeGatt's generic one, and each receives it only once.
         */
        private void fail(Throwable e) {
            ObservableEmitter<String> pendingConnect = connectEmitter;
            ObservableEmitter<String> pendingWrite = writeEmitter;
            connectEmitter = null;
            writeEmitter = null;
            closeGatt();
            if (pendingConnect != null) {
                pendingConnect.tryOnError(e);
            }
            if (pendingWrite != null) {
                pendingWrite.tryOnError(e);
            }
        }
    }
}

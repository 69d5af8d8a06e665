// Stand-in for a massage chair reached over Bluetooth LE (a device, not rebuilt): its GATT service
// (a write and a notify characteristic) and a small state that answers each written frame with
// notifications. Tests hand it the app's link through Robolectric's Bluetooth shadows: it sits
// between the GATT link and the app's callback, hears each write and notifies on the main looper.
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class MassageChair extends BluetoothGattCallback {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final BluetoothGattService service;
    public final BluetoothGattCharacteristic notify;
    /** Every frame the app wrote, in order. */
    public final List<byte[]> written = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    MassageChair(String name, String service, String write, String notify) {
        this.name = name;
        this.service = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        this.service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        this.notify = new BluetoothGattCharacteristic(UUID.fromString(notify),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        this.notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        this.service.addCharacteristic(this.notify);
    }

    /** Takes the app's side of a new link; give the result to the link as its callback. */
    public BluetoothGattCallback attach(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return this;
    }

    /** The frames this chair sends back for one written frame. */
    abstract List<byte[]> answer(byte[] frame);

    /** Sends one frame to the app as a notification. */
    @SuppressWarnings("deprecation")
    public void send(byte[] frame) {
        handler.post(() -> {
            notify.setValue(frame);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        app.onCharacteristicWrite(gatt, characteristic, status);
        byte[] frame = characteristic.getValue().clone();
        synchronized (written) {
            written.add(frame);
        }
        for (byte[] reply : answer(frame)) {
            send(reply);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    static List<byte[]> frames(byte[]... frames) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] f : frames) {
            list.add(f);
        }
        return list;
    }
}

/*
 * Stand-in for the "Krell" body-fat scale (a BLE device, not rebuilt). It keeps a small state of its
 * own (the users stored on the scale, the history records, the measurement the next weighing gives)
 * and speaks the scale's frames, AA len type payload sum (len = bytes after the len byte, sum = the
 * low byte of type + payload), over one GATT service: the app writes commands to the
 * write-without-response characteristic and reads the answers on the notify one.
 * wrap() puts it between a BluetoothGatt and the app's callback (tests hand it to Robolectric's
 * ShadowBluetoothGatt.setGattCallback), so each write the app makes is answered by notifications.
 */
package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class KrellScale {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A user stored on the scale: weight in 0.1 kg, sex 1 = male, unit 0 = kg. */
    public static class User {
        public long id; public int height, age, sex, unit, weight;
        public User(long id, int height, int age, int sex, int unit, int weight) {
            this.id = id; this.height = height; this.age = age; this.sex = sex; this.unit = unit; this.weight = weight;
        }
    }

    /** One weighing: weight, bone, muscle and fat weight in 0.1 kg, water in 0.1 %, BMR in kcal. */
    public static class Record {
        public long userId; public int weight, bodyAge, fatLevel, boneWeight, muscleWeight, bodyWater, bmr, fatWeight,
                heartRate, bodyType, score;
        public Calendar time = Calendar.getInstance();
        public Record(long userId, int weight, int bodyAge, int fatLevel, int boneWeight, int muscleWeight, int bodyWater,
                      int bmr, int fatWeight, int bodyType, int score) {
            this.userId = userId; this.weight = weight; this.bodyAge = bodyAge; this.fatLevel = fatLevel;
            this.boneWeight = boneWeight; this.muscleWeight = muscleWeight; this.bodyWater = bodyWater; this.bmr = bmr;
            this.fatWeight = fatWeight; this.bodyType = bodyType; this.score = score;
        }
    }

    public final List<User> users = new ArrayList<>();
    public final List<Record> history = new ArrayList<>();
    /** The reading the next weighing gives; its userId is the selected user (0 when none is). */
    public Record measurement = new Record(0, 650, 28, 9, 28, 480, 550, 1500, 140, 5, 86);
    public Calendar clock;
    public long selectedUser;
    private Record pending;
    public final List<Integer> commands = new ArrayList<>();

    public final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    public final BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public KrellScale() {
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /** A callback that hands every event on to the app's and answers each command it writes. */
    public BluetoothGattCallback wrap(BluetoothGatt gatt, final BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        return new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) { app.onConnectionStateChange(g, status, newState); }
            @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
            @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
            @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
            @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                @SuppressWarnings("deprecation") byte[] frame = c.getValue();
                app.onCharacteristicWrite(g, c, status);
                // The device answers a moment later, as a real one does, on the app's main thread.
                final List<byte[]> replies = answer(frame);
                main.post(() -> { for (byte[] reply : replies) send(reply); });
            }
        };
    }

    /**
     * Steps on the scale: the three BIA parts of the current measurement arrive. With no user
     * selected, stored users within 2 kg of the reading are listed instead (near users), and the
     * reading waits for the app to select one of them.
     */
    public void weigh() {
        Record m = measurement;
        m.userId = selectedUser;
        List<User> near = new ArrayList<>();
        for (User u : users) if (selectedUser == 0 && Math.abs(u.weight - m.weight) <= 20) near.add(u);
        for (int i = 0; i < near.size(); i++) send(frame(0x48, concat(new byte[]{(byte) ((i << 4) | near.size())}, u32(near.get(i).id))));
        if (near.isEmpty()) for (byte[] f : bia(m)) send(f);
        else pending = m;
    }

    private static List<byte[]> bia(Record m) {
        List<byte[]> out = new ArrayList<>();
        out.add(frame(0x45, bia1(m)));
        out.add(frame(0x46, concat(u16(m.bodyWater), u16(m.bmr), u16(m.fatWeight), time(m.time))));
        out.add(frame(0x51, new byte[]{(byte) m.bodyType, (byte) m.score}));
        return out;
    }

    @SuppressWarnings("deprecation")
    private void send(byte[] frame) {
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify);
    }

    /** The notifications a command frame gets; a frame with a wrong sum gets a NACK. */
    public List<byte[]> answer(byte[] f) {
        List<byte[]> out = new ArrayList<>();
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        if (f.length < 4 || (f[0] & 0xFF) != 0xAA || (byte) sum != f[f.length - 1]) {
            out.add(frame(0x15, new byte[0]));
            return out;
        }
        int type = f[2] & 0xFF;
        commands.add(type);
        switch (type) {
            case 0x31:
                clock = Calendar.getInstance();
                clock.clear();
                clock.set((f[3] & 0xFF) + 1900, (f[4] & 0xFF) - 1, f[5] & 0xFF, f[6] & 0xFF, f[7] & 0xFF);
                break;
            case 0x32: case 0x33: {
                User u = new User(u32(f, 3), f[7] & 0xFF, f[8] & 0xFF, f[9] & 0xFF, f[10] & 0xFF, ((f[11] & 0xFF) << 8) | (f[12] & 0xFF));
                User old = user(u.id);
                if (type == 0x33 && old == null) { out.add(frame(0x10, new byte[0])); return out; }
                if (old != null) users.remove(old);
                users.add(u);
                break;
            }
            case 0x34: users.remove(user(u32(f, 3))); break;
            case 0x35:
                for (int i = 0; i < history.size(); i++) {
                    Record r = history.get(i);
                    out.add(frame(0x43, concat(new byte[]{(byte) ((i << 4) | history.size())}, bia1(r))));
                    out.add(frame(0x44, concat(u16(r.bodyWater), u16(r.bmr), u16(r.fatWeight), new byte[]{(byte) r.heartRate}, time(r.time))));
                    out.add(frame(0x50, new byte[]{(byte) r.bodyType, (byte) r.score}));
                }
                if (history.isEmpty()) out.add(frame(0x15, new byte[0]));
                return out;
            case 0x36: history.clear(); break;
            case 0x37:
                for (int i = 0; i < users.size(); i++) {
                    User u = users.get(i);
                    out.add(frame(0x47, concat(new byte[]{(byte) ((i << 4) | users.size())}, u32(u.id),
                            new byte[]{(byte) u.age, (byte) u.height, (byte) u.sex, (byte) u.unit}, u16(u.weight))));
                }
                if (users.isEmpty()) out.add(frame(0x15, new byte[0]));
                return out;
            case 0x38:
                if (user(u32(f, 3)) == null) { out.add(frame(0x10, new byte[0])); return out; }
                selectedUser = u32(f, 3);
                out.add(frame(0x06, new byte[0]));
                // A reading waiting on near users goes to the selected one.
                if (pending != null) { pending.userId = selectedUser; out.addAll(bia(pending)); pending = null; }
                return out;
            case 0x39: break;
            default: out.add(frame(0x15, new byte[0])); return out;
        }
        out.add(frame(0x06, new byte[0]));
        return out;
    }

    public User user(long id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    private static byte[] bia1(Record m) {
        return concat(u32(m.userId), u16(m.weight), new byte[]{(byte) m.bodyAge, (byte) m.fatLevel, (byte) m.boneWeight}, u16(m.muscleWeight));
    }

    public static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xAA;
        f[1] = (byte) (payload.length + 2);
        f[2] = (byte) type;
        int sum = type;
        for (int i = 0; i < payload.length; i++) { f[3 + i] = payload[i]; sum += payload[i]; }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private static long u32(byte[] f, int at) {
        return ((long) (f[at] & 0xFF) << 24) | ((f[at + 1] & 0xFF) << 16) | ((f[at + 2] & 0xFF) << 8) | (f[at + 3] & 0xFF);
    }

    private static byte[] u32(long v) { return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}; }

    private static byte[] u16(int v) { return new byte[]{(byte) (v >> 8), (byte) v}; }

    private static byte[] time(Calendar c) {
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 1900), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE)};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}

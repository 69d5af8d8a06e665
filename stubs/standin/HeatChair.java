// Stand-in for the heated massage base ("LF-DSD150", a device): 5-byte ASCII frames starting 'H'.
// It keeps its run (part, mode, strength, minutes set, start time), heat level, USB power, battery
// and firmware version, answers each read and write, and pushes changes of its own.
package standin;

import java.util.Collections;
import java.util.List;

public final class HeatChair extends MassageChair {
    /** 0xFF when stopped, 0 when powered off, else the part code ('S', 'B', 'W', 'L'). */
    public int part = 0xFF;
    public int mode = 0;
    public int strength = 0;
    public int minutes = 15;
    /** When the current run began (System.currentTimeMillis()). */
    public long startedAt = 0;
    /** 0 off, 1 low, 2 middle, 3 high, 4 preheat. */
    public int heat = 0;
    /** 0 not inserted, 1 inserted, 2 not enough power. */
    public int usb = 1;
    public int battery = 80;
    public int version = 3;

    public HeatChair() {
        super("LF-DSD150", "6e400011-b5a3-f393-e0a9-e50e24dcca9e",
                "6e400012-b5a3-f393-e0a9-e50e24dcca9e", "6e400013-b5a3-f393-e0a9-e50e24dcca9e");
    }

    public boolean isRunning() {
        return part != 0xFF && part != 0;
    }

    /** Starts a run as if its own buttons were pressed, some time ago. */
    public void runSince(int part, int mode, int strength, int minutes, long startedAt) {
        this.part = part;
        this.mode = mode;
        this.strength = strength;
        this.minutes = minutes;
        this.startedAt = startedAt;
    }

    public void plugUsb(int state) {
        usb = state;
        send(frame("HUSB", state));
    }

    public void reportBattery(int percent) {
        battery = percent;
        send(frame("HBQV", percent));
    }

    /** The base slipped off the body. */
    public void fallOff() {
        send(frame("HUBS", 0));
    }

    private static byte[] frame(String head, int... tail) {
        byte[] f = new byte[5];
        for (int i = 0; i < head.length(); i++) {
            f[i] = (byte) head.charAt(i);
        }
        for (int i = 0; i < tail.length; i++) {
            f[head.length() + i] = (byte) tail[i];
        }
        return f;
    }

    private byte[] controlFrame() {
        return frame("HM", part, part == 0xFF ? 0 : mode, part == 0xFF ? 0 : strength);
    }

    @Override
    List<byte[]> answer(byte[] f) {
        String s = new String(f, java.nio.charset.StandardCharsets.ISO_8859_1);
        if (s.startsWith("HM")) {
            if (f.length == 5) {
                boolean wasRunning = isRunning();
                part = f[2] & 0xFF;
                mode = f[3] & 0xFF;
                strength = f[4] & 0xFF;
                if (!wasRunning && isRunning()) {
                    startedAt = System.currentTimeMillis();
                }
            }
            return frames(controlFrame());
        }
        switch (s.length() == 5 ? s.substring(0, 4) : "") {
            case "HRCV":
                return frames(frame("HCVC", version));
            case "HRPM":
                return frames(controlFrame());
            case "HWST":
                minutes = f[4];
                return frames(frame("HWST", minutes));
            case "HRST":
                return frames(frame("HSTM", minutes));
            case "HRRT": {
                long seconds = isRunning() ? (System.currentTimeMillis() - startedAt) / 1000 : 0;
                return frames(frame("HRT", (int) (seconds / 60), (int) (seconds % 60)));
            }
            case "HRUS":
                return frames(frame("HUSB", usb));
            case "HRBQ":
                return frames(frame("HBQV", battery));
            case "HRHT":
                // HRHTM reads the heat countdown, HRHTS the heat state.
                return frames(s.charAt(4) == 'M' ? frame("HTM", 0, heat == 0 ? 0 : minutes) : frame("HHTS", heat));
            case "HWON":
                heat = f[4];
                return frames(frame("HWON", heat));
            default:
                return Collections.emptyList();
        }
    }
}

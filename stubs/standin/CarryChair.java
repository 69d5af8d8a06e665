// Stand-in for the carry massager ("Magic Touch V1", a device): 2-byte frames. It keeps whether it
// runs, the last control byte (part, mode, strength) and the minutes set, and echoes each command
// the way the app reads it back.
package standin;

import java.util.Collections;
import java.util.List;

public final class CarryChair extends MassageChair {
    /** 0 when stopped, else (part * 5 + mode) << 3 | strength. */
    public int control = 0;
    public int minutes = 0;
    public boolean poweredOff = false;

    public CarryChair() {
        super("Magic Touch V1", "da4261a5-a130-4f07-a499-5abb12aa4216",
                "da4261a6-a130-4f07-a499-5abb12aa4216", "da4261a7-a130-4f07-a499-5abb12aa4216");
    }

    public boolean isRunning() {
        return control != 0;
    }

    /** The chair slipped off the body. */
    public void fallOff() {
        send(new byte[]{0x04, 0x00});
    }

    @Override
    List<byte[]> answer(byte[] frame) {
        if (frame.length != 2) {
            return Collections.emptyList();
        }
        int command = frame[0] & 0xFF;
        int value = frame[1] & 0xFF;
        if (command == 0x02 && (value & 0xF0) == 0xE0) {
            minutes = value & 0x0F;
        } else if (command == 0x02) {
            control = value;
        } else if (command == 0x03 && value == 0xAA) {
            return frames(new byte[]{0x03, (byte) control});
        } else if (command == 0x05 && value == 0x05) {
            control = 0;
            poweredOff = true;
        } else {
            return Collections.emptyList();
        }
        return frames(frame);
    }
}

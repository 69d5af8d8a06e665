/*
 * Converts between byte arrays and hex text, compares byte arrays and XORs them; every method is
 * static and stands alone.
 */
package com.branoro.iot.sdk.local.codec;

public class HexUtil2 {
    /**
     * Maps an uppercase hex digit to its value 0 to 15 by its position in the digit string.
     */
    private static byte hexDigitValue(char s) {
        return (byte) ("0123456789ABCDEF").indexOf(s);
    }

    /**
     * Each byte is masked to 0 to 255 and written as two lowercase digits, e.g. byte -1 gives "ff"
     * and byte 5 gives "05"; null or empty input gives null.
     */
    public static String toHexString(byte[] value) {
        if (value != null && value.length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < value.length; ++i) {
                int num = value[i] & 0xFF;
                String tempStr = Integer.toHexString(num);
                if (tempStr.length() < 2) {
                    sb.append(0);
                }
                sb.append(tempStr);
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Compares only the first bt.length positions, so expected must be at least that long; an
     * empty bt gives true.
     */
    public static boolean bytesEqual(byte[] bt, byte[] expected) {
        boolean bt_equal = true;
        for (int k = 0; k < bt.length; k++) {
            if (bt[k] != expected[k]) {
                bt_equal = false;
                break;
            }
            bt_equal = true;
        }
        return bt_equal;
    }

    public static byte[] hexToBytes(String value) {
        if (value != null && !value.equals("")) {

            // Uppercasing lets lowercase digits match, e.g. "0a" becomes 0<<4 | 10 = 0x0A.
            value = value.toUpperCase();
            // Integer division drops an odd final digit.
            int len = value.length() / 2;
            char[] hexDigits = value.toCharArray();
            int i;
            byte[] tmp = new byte[len];
            for (i = 0; i < len; ++i) {
                int p = 2 * i;
                tmp[i] = (byte) (hexDigitValue(hexDigits[p]) << 4 | hexDigitValue(hexDigits[p + 1]));
            }
            return tmp;
        }
        return null;
    }

    /**
     * The result takes the first array's length, so b must be at least as long.
     */
    public static byte[] xor(byte[] bytes, byte[] b) {
        if (bytes != null && b != null) {
            byte[] temp = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                temp[i] = (byte) (bytes[i] ^ b[i]);
            }
            return temp;
        }
        return null;
    }
}

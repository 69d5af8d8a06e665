// Stand-in for the Android Snappy binding com.jiechic.library.android.snappy (its coordinate is
// not known to any registry here): not that library's code. It hands the work to the served
// pure-Java Snappy implementation org.iq80.snappy.
package com.jiechic.library.android.snappy;

public class Snappy {

    public static byte[] compress(byte[] input) {
        return org.iq80.snappy.Snappy.compress(input);
    }

    public static byte[] uncompress(byte[] input) {
        return org.iq80.snappy.Snappy.uncompress(input, 0, input.length);
    }
}

/*
 * Each call fills a fresh 16-byte array from one shared SecureRandom, so no two callers ever hold
 * the same array.
 */
package com.branoro.iot.sdk.common;

import java.security.SecureRandom;

/**
 * 请求里用的随机字节
 */
public class RandomBytes {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Sixteen random bytes.
     */
    public static byte[] generate() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}

package com.branoro.iot.sdk.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The random code of a configuration: the MD5 of the router BSSID and password. The device
 * reports it back once it is on the router, so finders can tell it apart.
 */
public class RandomCodeGenerator {
    private static final RandomCodeGenerator INSTANCE = new RandomCodeGenerator();

    public static RandomCodeGenerator getInstance() {
        return INSTANCE;
    }

    public byte[] generate(String bssid, String password) {
        String source = (bssid == null ? "" : bssid.toLowerCase()) + (password == null ? "" : password);
        try {
            return MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Small working replacement for Tencent MMKV (com.tencent.mmkv.MMKV), which has no JVM build: not
// the vendor's code. Each store (by id) keeps typed key/value pairs in memory and writes them to a
// properties file under <filesDir>/mmkv on every change, so values survive a restart.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {
    private static File sRootDir;
    private static final Map<String, MMKV> sInstances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
                // an unreadable file starts empty
            }
        }
    }

    /** Sets the folder the stores are kept in and returns its path. */
    public static String initialize(Context context) {
        sRootDir = new File(context.getFilesDir(), "mmkv");
        sRootDir.mkdirs();
        return sRootDir.getAbsolutePath();
    }

    public static synchronized MMKV mmkvWithID(String id) {
        MMKV kv = sInstances.get(id);
        if (kv == null) {
            kv = new MMKV(sRootDir == null ? null : new File(sRootDir, id));
            sInstances.put(id, kv);
        }
        return kv;
    }

    // Each value is stored as "<type>:<text>" so that it decodes as what was encoded.
    private synchronized boolean put(String key, char type, String text) {
        values.setProperty(key, type + ":" + text);
        return save();
    }

    private synchronized String get(String key, char type) {
        String v = values.getProperty(key);
        return v != null && v.length() >= 2 && v.charAt(0) == type ? v.substring(2) : null;
    }

    private boolean save() {
        if (file == null) return true;
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean encode(String key, boolean value) { return put(key, 'b', String.valueOf(value)); }
    public boolean encode(String key, int value) { return put(key, 'i', String.valueOf(value)); }
    public boolean encode(String key, long value) { return put(key, 'l', String.valueOf(value)); }
    public boolean encode(String key, float value) { return put(key, 'f', String.valueOf(value)); }

    public boolean encode(String key, String value) {
        if (value == null) {
            removeValueForKey(key);
            return true;
        }
        return put(key, 's', value);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String v = get(key, 'b');
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }

    public int decodeInt(String key, int defaultValue) {
        String v = get(key, 'i');
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    public long decodeLong(String key, long defaultValue) {
        String v = get(key, 'l');
        return v == null ? defaultValue : Long.parseLong(v);
    }

    public float decodeFloat(String key, float defaultValue) {
        String v = get(key, 'f');
        return v == null ? defaultValue : Float.parseFloat(v);
    }

    public String decodeString(String key, String defaultValue) {
        String v = get(key, 's');
        return v == null ? defaultValue : v;
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    /** Copies every entry of [preferences] in, keeping its type; returns how many were copied. */
    public int importFromSharedPreferences(SharedPreferences preferences) {
        int count = 0;
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            Object v = e.getValue();
            if (v instanceof Boolean) encode(e.getKey(), (Boolean) v);
            else if (v instanceof Integer) encode(e.getKey(), (Integer) v);
            else if (v instanceof Long) encode(e.getKey(), (Long) v);
            else if (v instanceof Float) encode(e.getKey(), (Float) v);
            else if (v instanceof String) encode(e.getKey(), (String) v);
            else continue;
            count++;
        }
        return count;
    }
}

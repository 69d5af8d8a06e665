/*
 * Produces simulated map feeds on RxJava timers instead of real device data. dataUrlFlowable emits
 * a file URL at once and then every ten seconds, each taken from the dataUrl getter.
 * historyFlowable polls the history getter once a second and emits what it collected in
 * five-second batches, flattened into one IntArray. The getters dataUrl, dataString and history
 * each read the current position of their own counter field, then advance and wrap it, so every
 * read changes state and consecutive reads return successive entries. Every subscription on one
 * instance shares these counters, and clear() rewinds only the URL counter.
 */
package com.netease.intelligent.sweeper.modules.map

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

/**
 * Each instance keeps its own three cursors, so separate MapMocker objects replay the same
 * sequences independently, while all subscribers of one instance draw from the same positions.
 */
class MapMocker {

    /**
     * Number of distinct data files the URL cursor cycles through. With 1, dataUrl wraps back to 0
     * after every call, so every emitted URL names data_00000.map. Raising it to N makes the URLs
     * run from data_00000 up to the file numbered N - 1 and then repeat.
     */
    private val MAP_COUNT = 1
    /**
     * The %s receives the counter padded to five digits by mNumberFormat, so counter 0 gives
     * "data_00000.map". The setting "sweeper.map.mock" names the folder that serves the files; by
     * default the app's server (setting "intelligent.server") serves them under /sweeper/mock.
     */
    private val MAP_URL: String
        get() = (System.getProperty("sweeper.map.mock")
            ?: "${System.getProperty("intelligent.server")}/sweeper/mock") + "/data_%s.map"
    /**
     * Seconds between URL emissions in dataUrlFlowable, counted after the value that startWith
     * emits immediately.
     */
    private val MAP_DATA_INTERVAL = 10L
    /**
     * Length in seconds of each batch window in historyFlowable. With one history read per second,
     * a batch usually holds five triples, which is 15 ints.
     */
    private val MAP_HISTORY_INTERVAL = 5L

    /**
     * The pattern of five zeros pads the counter on the left and never truncates it: 7 formats as
     * "00007" and 123456 as "123456".
     */
    private val mNumberFormat: DecimalFormat by lazy { DecimalFormat("00000") }
    /**
     * Must stay lazy. MAP_STRING is declared further down, and class properties initialize in
     * declaration order, so an eager split here would run before MAP_STRING has a value. Because
     * the last line of MAP_STRING has no trailing newline, the split produces no empty final
     * entry.
     */
    private val mMapStringList: List<String> by lazy { MAP_STRING.split("\n") }

    /**
     * Index of the next data file. dataUrl keeps it between 0 and MAP_COUNT - 1, and clear()
     * resets it.
     */
    private var mCounter = 0
    /**
     * Index of the next triple in MAP_HISTORY; the element offset is three times this value.
     * clear() does not reset it.
     */
    private var mHistoryCounter = 0
    /**
     * Index of the line of mMapStringList that dataString returns next. clear() does not reset it
     * either.
     */
    private var mStringCounter = 0

    private val MAP_HISTORY_OLD = arrayOf("0.0","0.0","0","0.25","0.0","1","0.5","0.0","1","0.5","0.25","1","0.5","0.5","1","0.25","0.5","1","0.0","0.5","1","-0.25","0.5","1","-0.5","0.5","1","-0.5","0.25","1","-0.5","0.0","1","-0.5","-0.25","1","-0.5","-0.5","1","-0.25","-0.5","1","0.0","-0.5","1","0.25","-0.5","1","0.5","-0.5","1","0.75","-0.5","1","1.0","-0.5","1","1.0","-0.25","1","1.0","0.0","1","1.0","0.25","1","1.0","0.5","1","1.0","0.75","1","1.0","1.0","1","0.75","1.0","1","0.5","1.0","1","0.25","1.0","1","0.0","1.0","1","-0.25","1.0","1","-0.5","1.0","1","-0.75","1.0","1","-1.0","1.0","1","-1.0","-1.0","1","1.5","-1.0","1","1.5","1.5","1","-1.5","1.5","1","-1.5","-1.5","1","2.0","-1.5","1","2.0","2.0","1","-2.0","2.0","1","-2.0","-2.0","1","2.5","-2.0","1","2.5","2.5","1");

    // Read three values at a time by getHistory()
    private val MAP_HISTORY = arrayOf(
            0.0F, 0.0F, 0.25F,
            0.0F, 0.5F, 0.0F,
            0.5F, 0.25F, 0.5F,
            0.5F, 0.25F, 0.5F,
            0.0F, 0.5F, -0.25F,
            0.5F, -0.5F, 0.5F,
            -0.5F, 0.25F, -0.5F,
            0.0F, -0.5F, -0.25F,
            -0.5F, -0.5F, -0.25F,
            -0.5F, 0.0F, -0.5F,
            0.25F, -0.5F, 0.5F,
            -0.5F, 0.75F, -0.5F,
            1.0F, -0.5F, 1.0F,
            -0.25F, 1.0F, 0.0F,
            1.0F, 0.25F, 1.0F,
            0.5F, 1.0F, 0.75F,
            1.0F, 1.0F, 0.75F,
            1.0F, 0.5F, 1.0F,
            0.25F, 1.0F, 0.0F,
            1.0F, -0.25F, 1.0F,
            -0.5F, 1.0F, -0.75F,
            1.0F, -1.0F, 1.0F,
            -1.0F, -1.0F, 1.5F,
            -1.0F, 1.5F, 1.5F,
            -1.5F, 1.5F, -1.5F,
            -1.5F, 2.0F, -1.5F,
            2.0F, 2.0F, -2.0F,
            2.0F, -2.0F, -2.0F,
            2.5F, -2.0F, 2.5F,
            2.5F
    )

    /**
     * Newline-separated entries, each returned whole as one dataString result; this class neither
     * decodes nor checks them. Adding or removing a line changes the cycle length without other
     * edits, since dataString wraps on mMapStringList.size. A blank line or a trailing newline
     * would become an empty-string entry.
     */
    private val MAP_STRING = "" +
            "zO8iALgBAQAcAAB4XpNhYGDwZACD//UgmALhQPkAZ7sIQHX0\n" +
            "zO8iALgBAQAcAAB4XpNhYGDwZACD//UgmALhQPkAZ7sIQHX0\n" +
            "zO8iALgBAQAcAAB4XpNhYGDwZACD//UgmALhQPkAZ7sIQHX0\n" +
            "zO8iALgBAQAcAAB4XpNhYGDwZACD//UgmALhQPkAZ7sIQHX0\n" +
            "zO88ALgBAQAcAAB4XpNhYGDwZGRgYkhn/F8PgikMrEB44GcKAwNImJGRkYkBTDKCmYyMDAwgZQBF4wrn2+s=\n" +
            "zO80ALgBAQAcAQB4XpNhYGQIYGJgYihj+F8PgikMLEB44GcKAwNQCgQgJAMjSBYAAX4K6l/z\n" +
            "zO8yALgBAQAcAgB4XpNhYGIIYGRgZNjN8L8eBFMAAiwMMT9PMIBEGRmYmECiAMkxCzAr8Q==\n" +
            "zO85ALgBAQAcAwB4XpNhYGYIYGZgYvjM8L8eBFMYWIBwyo8UBgYmRkYmJgYGBkYgBtIgWQAQ1gtFEPA=\n" +
            "zO8uALgBAQAcBAB4XpNhYGEIYGRgZNjN8L8eBFOAbCaGHz9SGP7/B/EBpesNXcTv\n" +
            "zO84ALgBAQAcBQB4XpNhYGUIYGJgYrjI8L8eBFMYmIFCZ74zAAEjEyMQ/WdiYmQAUkBJAAuhC/vg7g==\n" +
            "zO85ALgBAQAcBgB4XpNhYGMIYGRgYmBm/F8PgikMLAysDAY/5vxnZGRkAEJGBij4D8JAFQAmZwwlre8=\n" +
            "zO8nALgBAQAcBwB4XpNhYGcIePufkSGE8X89CKYwwACIBwChoQqQZfM=\n" +
            "zO8zALgBAQAcCAB4XpNh4GAI+P+fmSGB8X89CKYwMDEwM8T8tPjPwMTExAAWBQDy0w1JQOs=\n" +
            "zO8yALgBAQAcCQB4XpNh4GQIYGRgYuBi/F8PgikMzEDelB8W/xkZGRkY/oPEALK1DCji7g==\n" +
            "zO84ALgBAQAcCgB4XpNh4GIIYGBgYrBn/F8PgikMLAzMDD9+XPnHxMTEwACSYvjPAJIBAP7zDWN26g==\n" +
            "zO8nALgBAQAcCwB4XpNh4GYIeP/////bDP/rQTCFAQZAPADchw0ZmfE=\n" +
            "zO81ALgBAQAcDAB4XpNh4GEIYGZgZNjA8L8eBFMYmBlYGM58t/gPFGQCIwZGRpAMAPn/DBFv7g==\n" +
            "zO8uALgBAQAcDQB4XpNh4GUIYGL4/z+W4X89CKYwMDEwMhj8SAGKgfgAyTMOPmTw\n" +
            "zO8nALgBAQAcDgB4XpNh4GMIePufgcGe4X89CKYwwACIBwCgcQqAifI=\n" +
            "zO8vALgBAQAcDwB4XpNh4GcI+PufkSGN8X89CKYwMDIwMaj8mvOfESwCAMttDXjo7g==\n" +
            "zO83ALgBAQAcEAB4XpNhEGAIYGZgAsL/9SCYwsDGwMLQ8WvOf0YQYACTjAxgHoQEqQIAZS0NlgHs\n" +
            "zO87ALgBAQAcEQB4XpNhEGQIYGRgYjBl+F8PgikMLAysDFt+z/nPwMDExMDAwAjFDIyMjGA1ADdjC+wV6g==\n" +
            "zO8wALgBAQAcEgB4XpNhEGII+PefgYGX4X89CKYwMDIwMTz4c4KBkRHEBwDFLg0MHPA=\n" +
            "zO8vALgBAQAcEwB4XpNhEGYIYGT4/z+F4X89CKYwMDMwMmz5PYERCEACANBTDQQv8g==\n" +
            "zO8zALgBAQAcFAB4XpNhEGEIYGT4/1+M4X89CKYwsDAwMWz5PYGRgYGBEQjA4gD5nwy67uw=\n" +
            "zO81ALgBAQAcFQB4XpNhEGUI+PefkYGX4X89CKYwMDOwMDz4c4KBgRGIGIEISINkACr3DRjK7Q==\n" +
            "zO8vALgBAQAcFgB4XpNhEGMIYGD4+9+b4X89CKYwMDEwMkj8iWBiZATxAbwmDBdH8A==\n" +
            "zO8tALgBAQAcFwB4XpNhEGcI+Pf/738Bhv/1IJjCwAiED/5EMDGCuADpgw6g+u0=\n" +
            "zO8tALgBAQAcGAB4XpNhkGAIYGT4+z+J4X89CKYwMALhlt8RTIwgLgC61gzKBPA=\n" +
            "zO8nALgBAQAcGQB4XpNhkGQI+PafhYGH4X89CKYwwACIBwCemAplm/I=\n" +
            "zO8yALgBAQAcGgB4XpNhkGIIYGRgYmBg+F8PgikMLEDo8leHkYGBEYxhACQLAOSGCeZ67w==\n" +
            "zO8wALgBAQAcGwB4XpNhkGYIYGT49z+e4X89CKYwMDEwMqz4u4eJkRHEBwDHoA0n0u4=\n" +
            "zO82ALgBAQAcHAB4XpNhkGEIYGJgZJjO8L8eBFMYWBiYGVz+fmFkZGBgAGEmIAWSAQDrGQs/fu8=\n" +
            "zO8iALgBAQAdAAB4XpNlYGDwZACD//UgmALhQPkAZ9oIQVD0\n" +
            "zO8iALgBAQAdAAB4XpNlYGDwZACD//UgmALhQPkAZ9oIQVD0\n" +
            "zO8iALgBAQAdAAB4XpNlYGDwZACD//UgmALhQPkAZ9oIQVD0\n" +
            "zO8yALgBAQAdAAB4XpNlYGDwZGRgYjjD8L8eBFMYWIDwC6PFfwZGRiCCA7A8AA0jC1FP8A==\n" +
            "zO80ALgBAQAdAQB4XpNlYGQIYGZgYtjK8L8eBFMYWBlYGFIYLP4zMEIBmAEhQCoAHOYKt/Lw\n" +
            "zO8zALgBAQAdAgB4XpNlYGIIYAISmxn+14NgCgMbAwtDwT+L/wyMcABhQkmQKgBcAgvEnvE=\n" +
            "zO8sALgBAQAdAwB4XpNlYGYIYGBgZFBg/F8PgilANiNDwT+L/2ABAITLCxXf8g==\n" +
            "zO8nALgBAQAdBAB4XpNlYGEI+Pv///80xv/1IJjCAAMgHgDTTgyt9PA=\n" +
            "zO8nALgBAQAdBQB4XpNlYGUIYGb4/5+R4X89CKYwwACIBwCYXQpPXfM=\n" +
            "zO81ALgBAQAdBgB4XpNlYGMI+P+ficGB8X89CKYwMDOwMOxhuvKPiQEMGJmACCQDACxPDS7y7Q==\n" +
            "zO81ALgBAQAdBwB4XpNlYGcIYGRgZvjL8L8eBFMYWIC8L4wF/5iYGBiAGEgyMIFkAPh9C8an7Q==\n" +
            "zO89ALgBAQAdCAB4XpNl4GAIYGZgZrjI8L8eBFMYWBlYGHQYC/4xMDEAEdP///8ZGRmAAESAVAAAUhQN0Xbs\n" +
            "zO8nALgBAQAdCQB4XpNl4GQIYGP49z+d4X89CKYwwACIBwChywq7VvI=\n" +
            "zO80ALgBAQAdCgB4XpNl4GIIYGT4/9+B4X89CKYwsDIwM0xgTGEAAkYGJhgASwMAJr4LoTXw\n" +
            "zO80ALgBAQAdCwB4XpNl4GYI+PeficGJ8X89CKYwMDEwM+xhmvOfkYGRgYEJJAYA7ScM97br\n" +
            "zO8vALgBAQAdDAB4XpNl4GEI+P+fgSGM8X89CKYwMAHhHqY5/4GAASQCAPAJEANG8A==\n" +
            "zO8nALgBAQAdDQB4XpNl4GUIYGf4//8Rw/96EExhgAEQDwCtAws8fPM=\n" +
            "zO8tALgBAQAdDgB4XpNl4GMIYGJgYNjB8L8eBFMYGIFwAuOc//9BXACUrgw9zu8=\n" +
            "zO8tALgBAQAdDwB4XpNl4GcIYGJgZJjI8L8eBFMYQDwdRov/QADkAwCYgQxQqfE=\n" +
            "zO8uALgBAQAdEAB4XpNlEGAIYGL4938dw/96EExhYGJgZDgBhIyMID4Axp0Mmp3w\n" +
            "zO8wALgBAQAdEQB4XpNlEGQIYGL4/38Lw/96EExhYGNgZCj4d4KBEQxAYgD2dg1Que8=\n" +
            "zO8zALgBAQAdEgB4XpNlEGIIYGD4/z+E4X89CKYwMAPhlX8pDAwMjEDAxASWAAAKcQzw0e8=\n" +
            "zO8xALgBAQAdEwB4XpNlEGYI+PefkSGd8X89CKYwMDEwM8z5PwcoxghEIDEA/UgOAITw\n" +
            "zO80ALgBAQAdFAB4XpNlEGEIYGJgZPBl/F8PgikMrAxMDDz/5vxnAIL/jCACJA4A5LsNWKXu\n" +
            "zO8wALgBAQAdFQB4XpNlEGUIYGRgYuBj/F8PgikMzAyMDFf+XfnHyAgWAgCfnAwahPA=\n" +
            "zO8zALgBAQAdFgB4XpNlEGMIYGZgZNjH8L8eBFMYmBiYGXj+XfnHwMgIFAeJAQDDegwEvO4=\n" +
            "zO82ALgBAQAdFwB4XpNlEGcIYGZgZNjC8L8eBFMYWBlYGGr+XPnHwAgFYAYDiASrAQBNsAx52u4=\n" +
            "zO8tALgBAQAdGAB4XpNlkGAIYGJgYuBl/F8PgilANiODy9+Cf4xgEQCOBAsmufE=\n" +
            "zO84ALgBAQAdGQB4XpNlkGQI+P+fiSGO8X89CKYwMDOwMKz4y/OPgYmBkYmBgYERiEAyADZeDX0w6g==\n" +
            "zO8nALgBAQAdGgB4XpNlkGII+Pn/7/9ohv/1IJjCAAMgHgDULQyx5/A=\n" +
            "zO8xALgBAQAdGwB4XpNlkGYIYGZgZFjH8L8eBFMYmIFQ4k/BPwZGIADKgCUA2FYLotzv\n" +
            "zO81ALgBAQAdHAB4XpNlkGEIYGRgYtjM8L8eBFMY2BhYGFR+FfxjYIQDCBMqAFIFAF2uC8Wn7w==\n" +
            "zO80ALgBAQAdHQB4XpNlkGUIYGJgYtjM8L8eBFMYWIDwx4+CfwyMYACiGIAEWB4AKxwMjf7u\n" +
            "zO88ALgBAQAdHgB4XpNlkGMIYGZgYtjM8L8eBFMY2BlYGRZ8K/jHwMDACARgAkrCKDANlAdpAADTvgxHues=\n" +
            "zO81ALgBAQAdHwB4XpNlkGcIYGJgZNjC8L8eBFMY2BlYGDy+XPnHiAwYGJApRpBKAJOBDE8p7g==\n" +
            "zO8/ALgBAQAdIAB4XpNlUGAIYGZgYtjC8L8eBFMY2BhYGUI+FfxjYGBkZAICRkZGBggJEgFTQAZILQCadgv55+0=\n" +
            "zO80ALgBAQAdIQB4XpNlUGQIYGT4//8vw/96EExhYGZgYtjxac5/JgYGJiZGkBgADKoOtnvt\n" +
            "zO80ALgBAQAdIgB4XpNlUGIIYGRgYrBg/F8PgikMLEDejk88/xgYmJiYGBkYQKIAxt0LZ/ru\n" +
            "zO8vALgBAQAdIwB4XpNlUGYI+P+fkcGb8X89CKYwMAHhk88F//4zMIDFAO+KDv+Z7A==\n" +
            "zO8iALgBAQAfAAB4XpNnYGDwZACD//UgmALhQPkAaBgIQwv1\n" +
            "zO8iALgBAQAfAAB4XpNnYGDwZACD//UgmALhQPkAaBgIQwv1\n" +
            "zO8iALgBAQAfAAB4XpNnYGDwZACD//UgmALhQPkAaBgIQwv1\n" +
            "zO8iALgBAQAfAAB4XpNnYGDwZACD//UgmALhQPkAaBgIQwv1\n" +
            "zO80ALgBAQAfAAB4XpNnYGDwZGRgAlL/60EwhYGVgQXIs/jPyMjExMAIImEERA0A8zsJna3r\n" +
            "zO8yALgBAQAfAQB4XpNnYGQIYAIS1Qz/60EwhYGVgZlhzv85/xkZgABOMIEkARCODAwB8A==\n" +
            "zO8yALgBAQAfAgB4XpNnYGIIYAISmxn+14NgCgMLEBb8s/jPxMQIAgwwDJIFABYNC79n8Q==\n" +
            "zO84ALgBAQAfAwB4XpNnYGYIYGJgZJjP8L8eBFMYWBlYGFb8nfMfKMjAwAgngCQjI0gFAEWEDEFX7g==\n" +
            "zO83ALgBAQAfBAB4XpNnYGEIYGRgYmBg/F8PgikMzAxsDC5/r/xjYIQABkYGEAJikDwAFa8LeCTw\n" +
            "zO8yALgBAQAfBQB4XpNnYGUIYGJgYtjN8L8eBFOAbBaGB3+u/GNgBIkzMIJEAeBSDMjO7g==\n" +
            "zO8uALgBAQAfBgB4XpNnYGMIYGJgYmBm/F8PgikMIN6DP1f+MTEygMUAppAMDq/x\n" +
            "zO8zALgBAQAfBwB4XpNnYGcIYGRgZtBg/F8PgikMLECey9+Cf0wMYMD4H0iAZADpNww2oe4=\n" +
            "zO84ALgBAQAfCAB4XpNn4GAIYGRgYlBm/F8PgikMLAzMDCv+FvxjYmRkAAImBob/DCAZAO6KDJiG7g==\n" +
            "zO8vALgBAQAfCQB4XpNn4GQIYGBgZohi/F8PgikMTEDI84/nHxMTI1gMAJ4MCs828Q==\n" +
            "zO8yALgBAQAfCgB4XpNn4GII+PeficGN4X89CKYwMDKwMFz5V/CPiYGBESQCAOPXDeEa7A==\n" +
            "zO8nALgBAQAfCwB4XpNn4GYI+P3//38Hhv/1IJjCAAMgHgDQygyN9vA=\n" +
            "zO8wALgBAQAfDAB4XpNn4GEIYGBgYtBk+F8PgilANhPDlX8W/xkY/zOCRACqPgyP6u8=\n" +
            "zO8yALgBAQAfDQB4XpNn4GUIYGRgZLBl/F8PgikMzAwsDBb/5/z/zwADjGA5APbmDHG27Q==\n" +
            "zO8xALgBAQAfDgB4XpNn4GMIYGBgZghi/F8PgilANhPDnP9X/jExMTEygkUBvvMMKejv\n" +
            "zO8vALgBAQAfDwB4XpNn4GcIYGD495+f4X89CKYwMDEwMqQwnGBgZATxAbO4C5YJ7w==\n" +
            "zO8tALgBAQAfEAB4XpNnEGAI+PefgUGS4X89CKYwMAKhDiMDw38QFwCtmQue5vE=\n" +
            "zO8uALgBAQAfEQB4XpNnEGQI+P+fgcGe4X89CKYwMAGhDiMDAxAxgUQAw9IKzDHx\n" +
            "zO8zALgBAQAfEgB4XpNnEGIIYGRgZAhm+F8PgikMLECYwgAC/6GYkYmRkQEsDwD3xgsgJfA=\n" +
            "zO8wALgBAQAfEwB4XpNnEGYI+P//3/81DP/rQTCFgYmBkUGHUYeRiQnEBwDywA1l0+w=\n" +
            "zO8vALgBAQAfFAB4XpNnEGEIYGL4938zw/96EExhYGNgZOD5p8MIASAxAOoyDFSf7w==\n" +
            "zO8yALgBAQAfFQB4XpNnEGUIYGJgYGhj+F8PgikMTAzMDC5/UxgYgSwGJpAYALApCpbP8g==\n" +
            "zO8zALgBAQAfFgB4XpNnEGMIYGRgYMhl+F8PgikMLAxMDCv+6jD+B4oyAgFIFADLpQuprvA=\n" +
            "zO8nALgBAQAfFwB4XpNnEGcI+P2fmYGH4X89CKYwwACIBwCfJQpqY/M=\n" +
            "zO8uALgBAQAfGAB4XpNnkGAIYGD4/x+I60EwhYGFgZHB4v8ERhAAiQAAy5QMMaHv\n" +
            "zO81ALgBAQAfGQB4XpNnkGQIYGBgYuBk+F8PgilANivDCYYUBgZGBgaG/4yMjGAZAMENCqSz7w==\n" +
            "zO84ALgBAQAfGgB4XpNnkGIIYGJgYAhh+F8PgikMrAzMQP4ERiDBwMTIyMDIxMAIpECSANZ4CV3E6g==\n" +
            "zO8nALgBAQAfGwB4XpNnkGYIYGJgYZjJ8L8eBFMYYADEAwB5ngkErPQ=\n" +
            "zO8zALgBAQAfHAB4XpNnkGEIYGb4/38Tw/96EExhYGFgYrjy7wsjEDAwAAmQKAAVkQ3sre4=\n" +
            "zO89ALgBAQAfHQB4XpNnkGUIYGJgYtjM8L8eBFMY2BhYGR78OQEUY2RgYGACEQyMUJIRxABTILUAmMoL3xbs\n" +
            "zO8zALgBAQAfHgB4XpNnkGMIYGJgYljE8L8eBFMYmBlYGCT+6DAyACEYATFIBgDcBgpdoPE=\n" +
            "zO82ALgBAQAfHwB4XpNnkGcIYGb4/z+b4X89CKYwsDAwMWz5HcHExMTAwMDEyAgSBQADGgzsIes=\n" +
            "zO8nALgBAQAfIAB4XpNnUGAI+PGflcGB4X89CKYwwACIBwCkhAqmV/I=\n" +
            "zO8tALgBAQAfIQB4XpNnUGQI+P//338Whv/1IJjCwAiELn/3MDGCuADndw5sjO0=\n" +
            "zO8wALgBAQAfIgB4XpNnUGIIYGL49z+d8X89CKYwsDEwMqz4u4eJEQxAYgDzLQ1DUu8=\n" +
            "zO83ALgBAQAfIwB4XpNnUGYIYGJgYkhn/F8PgikMrEDIwKDDyMDACMRAEkEwMYKEQMoAEC4JGpvt\n" +
            "zO80ALgBAQAfJAB4XpNnUGEIYGRgZIhm+F8PgikMzAwsDCkMXxgZGP6DESMQgGQA7UsMLazx\n" +
            "zO8wALgBAQAfJQB4XpNnUGUI+PefgaGW4X89CKYwMDIwMUxg3MPEyAjiAwDGGQw91e4=\n" +
            "zO8xALgBAQAfJgB4XpNnUGMIYGL4/38Tw/96EExhYGZgZLD4r8DMyMgIEgAA0cgMg8Ls\n" +
            "zO80ALgBAQAfJwB4XpNnUGcIYGL4/38jw/96EExhYGdgYnjwR4GZEQwYGCA0SA4ASbMNNmHv\n" +
            "zO82ALgBAQAfKAB4XpNn0GAIYGJgYOhi+F8PgikMLAzMDFt+72Fi+s/AwMTICCZAMgD/iQx7ues=\n" +
            "zO8xALgBAQAfKQB4XpNn0GQIYGT49z+f4X89CKYwMDMwMkj8ecHMyMgIEgAA0O8M5kvt\n" +
            "zO8tALgBAQAfKgB4XpNn0GIIYGT4/5+D4X89CKYwMAKhxJ8W5v8gLgC2Kg0X6+8=\n" +
            "zO8zALgBAQAfKwB4XpNn0GYIYGL4/5+B4X89CKYwsDMwMbj8bWFmAANGCADLAgArrQxN7O4=\n" +
            "zO8yALgBAQAfLAB4XpNn0GEIYGb4/z+d8X89CKYwsDEwMcz538LMwAgHDCAZAC5PDRN37g==\n" +
            "zO89ALgBAQAfLQB4XpNn0GUIYGFgYkhn/F8PgikM7AysDBMYI5gYQABIMgIBlALSEApMMjCANAAAcV8J9z7v\n" +
            "zO8tALgBAQAfLgB4XpNn0GMI+P//3/9ohv/1IJjCwAiELcwvmBlBXADseA5DGu0=\n" +
            "zO84ALgBAQAfLwB4XpNn0GcIYGT4/z+H4X89CKYwsDIwM0QwvWBmYGBgZAIBBgYgAksDADnODD4l7w==\n" +
            "zO8nALgBAQAfMAB4XpNnMGAIYGfgZNjA8L8eBFMYYADEAwB+8wk6rvM=\n" +
            "zO8tALgBAQAfMQB4XpNnMGQIYGT4938bw/96EExhYATCL4w+LEwgLgC/9gx4+fA=\n" +
            "zO8vALgBAQAfMgB4XpNnMGIIYGT4938jw/96EExhYAJCHUYfFiYgAyQCANLfC7L18Q==\n" +
            "zO8tALgBAQAfMwB4XpNnMGYIYGT4938Xw/96EExhYATCEww+LIwgLgC+9QxQf/E=\n" +
            "zO80ALgBAQAfNAB4XpNnMGEIYGT4/7+U4X89CKYwsDAwMTAw+LAwMgIpBiYmkCgA7F8LTknv\n" +
            "zO8wALgBAQAfNQB4XpNnMGUIYGL4/38Dw/96EExhYGJgZLD478PCyAjiAwDLNwy7Ae0=\n" +
            "zO8wALgBAQAfNgB4XpNnMGMIYGL4/38Lw/96EExhYGNgZHjwx4eFEQxAYgD8MQ1t8u4=\n" +
            "zO86ALgBAQAfNwB4XpNnMGcIYGZgZNjE8L8eBFMYWBlYGN78amFmYmJkYAATIJIRSDCA1QAAP5oLwSnt\n" +
            "zO80ALgBAQAfOAB4XpNnsGAIYGT4/z+E4X89CKYwMDMwMWz57cPyn4HhPyMjSAwAABgO2Tbt\n" +
            "zO82ALgBAQAfOQB4XpNnsGQIYGZgYEhi+F8PgikMLAzMDG9++bAwAUVBmIGBkREkAwDqkwsrDO8=\n" +
            "zO8tALgBAQAfOgB4XpNnsGII+P//3392hv/1IJjCwAiENX9EWBlBXADoFA4aou4=\n" +
            "zO8wALgBAQAfOwB4XpNnsGYIYGL4/5+B4X89CKYwsDEwMTz4s4GFEQHAcgArEQ0olu8=\n" +
            "zO87ALgBAQAfPAB4XpNnsGEIYGZgYkhn/F8PgikMbAwsDFf+vWBmAAJGEAGiGIEATDAygFQBAF71C8Wt7g==\n" +
            "zO8nALgBAQAfPQB4XpNnsGUIYGDgYYhh+F8PgikMMADiAQB4xgjvh/M=\n" +
            "zO8wALgBAQAfPgB4XpNnsGMIYGT4/7+W4X89CKYwMAMhA4MIKwMDExiAJQD0HAsvFvI=\n" +
            "zO8tALgBAQAfPwB4XpNnsGcIYGD4938Jw/96EExhYATCOf8rWBlBXADF7g1FAPA=\n" +
            "zO83ALgBAQAfQAB4XpNncGAIYGL4/38Lw/96EExhYGFgZij4J8LKwMjAwMTExAAiQTIAMBkM113q\n" +
            "zO8wALgBAQAfQQB4XpNncGQIYGL4//8Bw/96EExhYGJgZCj4J8LK+B/EBwDWjw31tuw=\n" +
            "zO8tALgBAQAfQgB4XpNncGIIYGD4938ew/96EExhYATCgn8irP9BXADGZA2vUu8=\n" +
            "zO8xALgBAQAfQwB4XpNncGYIYGT4/7+B4X89CKYwMDMwMqz4W8HKyPgfJAAA3UMOM9zt\n" +
            "zO8xALgBAQAfRAB4XpNncGEIYGb4/38Tw/96EExhYGZgZKj5U8HKyMgIEgAA25sNPU7t\n" +
            "zO80ALgBAQAfRQB4XpNncGUIYGL4/7+U4X89CKYwsDAwMUj8qWBlZGBgZAICkCgAAdoMpbft\n" +
            "zO8xALgBAQAfRgB4XpNncGMI+PefgUGY4X89CKYwMDIwM6z4K8LKyMgEEgAAzkcMZlXu\n" +
            "zO8nALgBAQAfRwB4XpNncGcI+PGfl8GW8X89CKYwwACIBwCpggrTsvE=\n" +
            "zO8nALgBAQAfSAB4XpNn8GAI+PGfh4GZ8X89CKYwwACIBwCkiwqZu/E=\n" +
            "zO8nALgBAQAfSQB4XpNn8GQI+PGfh4GX8X89CKYwwACIBwClhAqks/E=\n" +
            "zO8sALgBAQAfSgB4XpNn8GII+Pf/338nxv/1IJjCwAiEPP9EWMECAOtcDfev7A==\n" +
            "zO8nALgBAQAfSwB4XpNn8GYI+POfk8GV8X89CKYwwACIBwCqrgrf+fA=\n" +
            "zO8nALgBAQAfTAB4XpNn8GEIYGBgYxBm+F8PgikMMADiAQBzowivlfQ=\n" +
            "zO8nALgBAQAfTQB4XpNn8GUIYGbgYFBl+F8PgikMMADiAQB1ygjHjfM=\n" +
            "zO8nALgBAQAfTgB4XpNn8GMIYGPgYBBm/F8PgikMMADiAQB0vgi65vM=\n" +
            "zO8wALgBAQAfTwB4XpNn8GcIYGRgYvjP8L8eBFMYmIG8L4xfGJlAgBEkBgDJQQuVq+8=\n" +
            "zO8vALgBAQAfUAB4XpNnCGAI+PefiSGN8X89CKYwMAHhHqYIJkYmRrAYANp2DCEd8Q==\n" +
            "zO8zALgBAQAfUQB4XpNnCGQIYGBgZGBg+F8PgikMLAxMDHuY9jD9/w9kAGVAogDMzwwfue8=\n" +
            "zO8tALgBAQAfUgB4XpNnCGII+Pf//38bhv/1IJjCwAiELcwtzIwgLgDrKQ3kzu0=\n" +
            "zO8nALgBAQAfUwB4XpNnCGYIYGfgYMhg+F8PgikMMADiAQB8ogkUzfQ=\n" +
            "zO8zALgBAQAfVAB4XpNnCGEIYGT4/7+G4X89CKYwMDMwMXxh9GH5//8/IyNYFAAJEg9ieu4=\n" +
            "zO8wALgBAQAfVQB4XpNnCGUIYGT4938uw/96EExhYALCL4wbWBgZmZhAIgDinwztdO8=\n" +
            "zO8tALgBAQAfVgB4XpNnCGMIYGT4//8Ew/96EExhYATCCYw+LP9BXADHcA1JXPA=\n" +
            "zO80ALgBAQAfVwB4XpNnCGcIYGT4/38xw/96EExhYGJgZjjB4MPy/z8DAwMTSAwAA00OYG/u\n" +
            "zO8xALgBAQAfWAB4XpNniGAIYGRgYNjJ8L8eBFMYGBmYGVIYXjD/Z2AECQAAqa0Lr8Dw\n" +
            "zO8uALgBAQAfWQB4XpNniGQI+A8EHQz/60EwhYGRgYkhhWEDy39GEB8ABEYPQkjy\n" +
            "zO8tALgBAQAfWgB4XpNniGIIYGT4/z+C4X89CKYwMAKhxf8K1v8gLgDD6g2wue4=\n" +
            "zO8tALgBAQAfWwB4XpNniGYIYGT497+Y4X89CKYwMAKhxf87rP9BXADJGA4vHO8=\n" +
            "zO83ALgBAQAfXAB4XpNniGEIYGJgYGhl+F8PgikMLAzMDAX/KlgZ/jMwMDGBMBMTSAYA/YMMKhvw\n" +
            "zO8vALgBAQAfXQB4XpNniGUIYGZgYDjH8L8eBFMYmBgYGXj+VbAyMoL4AJ/UCwRZ8A==\n" +
            "zO8tALgBAQAfXgB4XpNniGMIYGL4//8ww/96EExhYARCnn8irP9BXADJyg2PnO4=\n" +
            "zO80ALgBAQAfXwB4XpNniGcIYGRgYOhj+F8PgikMzEC44q8I638Ghv///zMwgSUA/MgO+rzq\n" +
            "zO81ALgBAQAfYAB4XpNnSGAIYGRgYChk+F8PgikMzED44E8FK8N/hv///zMyMoKEAQIFD3qP7Q==\n" +
            "zO84ALgBAQAfYQB4XpNnSGQIYGZgYOBk+F8PgikMbAzMDDV/HNgYgaJAzAgCIIqJCSQPAAlvCote7w==\n" +
            "zO82ALgBAQAfYgB4XpNnSGII+P+fkcGe4X89CKYwMDOwMvD8u8P6nwEMGJmABBCDJAFggg3h+uo=\n" +
            "zO8wALgBAQAfYwB4XpNnSGYIYGT4938qw/96EExhYAJCl78c7IyMTEwgEQDfvAyale4=\n" +
            "zO80ALgBAQAfZAB4XpNnSGEIYGJgYJjP8L8eBFMYmBmYGGr+LGFjZGBgZPwPEgMAyOcMeFXu\n" +
            "zO85ALgBAQAfZQB4XpNnSGUIYGJgYjBn+F8PgikMrEAo8WcJGyMDEEAIRsb/YJIRRIAVAgBW3wu92O4=\n" +
            "zO82ALgBAQAfZgB4XpNnSGMIYGRgYNBn+F8PgikMLED44E8OOwPDf6A4A1CSEQTA8gAfUAw81O4=\n" +
            "zO83ALgBAQAfZwB4XpNnSGcIYGBgYuBn+F8PgikMzAwsDDz/ctgZmJiA4kCSkYkJJAMA2EwKVT3t\n" +
            "zO83ALgBAQAfaAB4XpNnyGAIYGRgYPBm+F8PgikMzAwsDCv+mnAwMPwHijMyMTEwgeUA9iIL7PXs\n" +
            "zO8wALgBAQAfaQB4XpNnyGQIYGT497+H4X89CKYwMAGhy98/HIwMDEwgEQDpFg2Jie8=\n" +
            "zO89ALgBAQAfagB4XpNnyGIIYGJgYshh+F8PgikMrEBY82cGByMDEDCCSEZGxv8gkokJyGECKwQAbXcMU6fs\n" +
            "zO82ALgBAQAfawB4XpNnyGYIYGL4/7+X4X89CKYwsDAwM0j8OcLJxMjAwAQEQBIsBwA3lA03A+w=\n" +
            "zO8tALgBAQAfbAB4XpNnyGEIYGJgYDjP8L8eBFMYGIFQ4k8CJyOICwCZRQsH3/I=\n" +
            "zO8wALgBAQAfbQB4XpNnyGUIYGJgYrjK8L8eBFOAbBaGLb9NOBgYwQAsDgDaWAuHc/A=\n" +
            "zO80ALgBAQAfbgB4XpNnyGMIYGJgZkhj+F8PgilANhvDm18mHAwMjCAIRSAMkgcAJNgLWXjx\n" +
            "zO81ALgBAQAfbwB4XpNnyGcIYGJgYChg+F8PgikMrAxMDG9+HeEECv5nZGQAUUBxAPapDOaM7g==\n" +
            "zO82ALgBAQAfcAB4XpNnKGAIYGT4/z+B4X89CKYwsDAwM7z51cPFCAJMTAwMQAySAQA+xw2pgu0=\n" +
            "zO8yALgBAQAfcQB4XpNnKGQIYGJgYNjI8L8eBFMYmBiYGTp+aXAxAllMjCAxAMKnCy168A==\n" +
            "zO8wALgBAQAfcgB4XpNnKGIIYGZgZHjD8L8eBFMYmIBQ5dcRTgYmJkaQCAC57wugHPA=\n" +
            "zO8tALgBAQAfcwB4XpNnKGYIYGJgYpBg/F8PgilANiNDx68ETiawCACVswrL+fE=\n" +
            "zO8sALgBAQAfdAB4XpNnKGEI+PefkUGZ8X89CKYwMAJhzZ8ETrAAAMLuDMQh8A==\n" +
            "zO8vALgBAQAfdQB4XpNnKGUIYGJgYuBi/F8PgikMIN6bXyYcDIyMDCARAKcaCvbb8Q==\n" +
            "zO83ALgBAQAfdgB4XpNnKGMIYGJgYpjJ8L8eBFMY2BhYGFR+XWBnYIQCBgYGMAElQaoAWyMLaHbw\n" +
            "zO83ALgBAQAfdwB4XpNnKGcIYGJgYMhg+F8PgikMrAzMDAd+/uFgZAABxv//QQxGsDQAMCEN8gft\n" +
            "zO8wALgBAQAfeAB4XpNnqGAIYGL4/38pw/96EExhYALCAz8TOBkZGJhAIgDtXg2QaPA=\n" +
            "zO86ALgBAQAfeQB4XpNnqGQIYGZgYljL8L8eBFMYmBlYGX78MOFgYGBkYmRkYmJgACEmkCQAGP4LuFbs\n" +
            "zO8zALgBAQAfegB4XpNnqGIIYGZgYnjN8L8eBFOAbBaGHz9MOBgYGRgY/jOBxQHp3wzokO4=\n" +
            "zO87ALgBAQAfewB4XpNnqGYIYGJgYljB8L8eBFMY2BhYGAx+5LAzMDAyMoAICGAAsf8DCZAqAFw6DCAV7g==\n" +
            "zO83ALgBAQAffAB4XpNnqGEIYGJgZJjK8L8eBFMYWBhYGQx+XGBnZIAAEM0EVALEYDUAOnwLcTvv\n" +
            "zO8vALgBAQAffQB4XpNnqGUIYGL4//8Uw/96EExhYALCM99ncDAxMoHFAPR3Df127Q==\n" +
            "zO85ALgBAQAffgB4XpNnqGMIYGJgZtjJ8L8eBFOAbFaGM9852JkYGJiYmBgZGICI4T9YGgAZwwxpkOs=\n" +
            "zO80ALgBAQAffwB4XpNnqGcIYGJgZNjM8L8eBFMYmBhYGDK+X2BnBIoy/WcCiwMA400MwEHu\n" +
            "zO8sALgBAQAfgAB4XpNnaGAI+PefkYGD8X89CKYwMALhlB8X2MECAMWlDTcH8A==\n" +
            "zO8nALgBAQAfgQB4XpNnaGQIeP1flOE/w/96EExhgAEQDwDAGQvJDfM=\n" +
            "zO84ALgBAQAfggB4XpNnaGIIYGJgYvjJ8L8eBFMYWEDw+xI2BkYGBkbG/4xA/B/IBMsDAEF0Dnpe7A==\n" +
            "zO9CALgBAQAfgwB4XpNnaGYIYGZgYpjC8L8eBFMY2BhYGW58XcLGwMDIyMAIIhjATAYGJiYwm4mJiQGsGgCjsgv6cec=\n" +
            "zO82ALgBAQAfhAB4XpNnaGEIYGJgZNjF8L8eBFMYmBlYGG58XcLGyAgUBqH/DIwgGQANpQ0NVu4=\n" +
            "zO85ALgBAQAfhQB4XpNnaGUIYGRgZqhk+F8PgikMLAxsDAJfl7AxMDIwMCLwf0YwgwmsDgBc4QwRH+8=\n" +
            "zO82ALgBAQAfhgB4XpNnaGMIYGL4/7+F4X89CKYwsDIwMaz5YsLBxMjAwMDEBMQgcQAmzg1AWek=\n" +
            "zO80ALgBAQAfhwB4XpNnaGcIYGZgZLjB8L8eBFMYmIHQ40sOO1CQiYmBgeE/SBgA57IMZqfs\n" +
            "zO8xALgBAQAfiAB4XpNn6GAIYGRgYnjJ8L8eBFMYWIC8NV+WsDGCAAMDWBwA5ZUMExfw\n" +
            "zO8xALgBAQAfiQB4XpNn6GQIYGJgZFjP8L8eBFOAbFYGjy9L2BgZGRmYQEIAvzsLdlfw\n" +
            "zO8iALgBAQAhAAB4XlNkYGDwZACD//UgmALhQPkAaFYIRQz1\n" +
            "zO8iALgBAQAhAAB4XlNkYGDwZACD//UgmALhQPkAaFYIRQz1\n" +
            "zO80ALgBAQAhAAB4XlNkYGDwZGRgZMhh+F8PgikMLEA45/+c/4yMDAyMUABkgOUBFpsL/S7t\n" +
            "zO83ALgBAQAhAQB4XlNkYGQIYGJgYnjN8L8eBFMYWIHwyj+L/wyMjAxQDCTALAgJUgYAfAQMWkjv\n" +
            "zO86ALgBAQAhAgB4XlNkYGIIYGJgZrBn/F8PgikMrEDelX9X/jEwMTEwMDEyMjExMgABSBIAEswMTMLv\n" +
            "zO8tALgBAQAhAwB4XlNkYGYI+P+fmYGV4X89CKYwMAIhA8OVf0wgLgCwKAwrBPI=\n" +
            "zO8yALgBAQAhBAB4XlNkYGEI+PefkYGV4X89CKYwMAGFTjDMAYoxMDIwMoLFAfoFDMBW7w==\n" +
            "zO8yALgBAQAhBQB4XlNkYGUI+PeficGJ4X89CKYwMDKwMOgwzvnPyMDACBIBANIKDGEc7Q==\n" +
            "zO82ALgBAQAhBgB4XlNkYGMIYGJgZNjO8L8eBFMY2BlYGK78OwEUAwNGZADhMoDVAgCBmQvDzO4=\n" +
            "zO83ALgBAQAhBwB4XlNkYGcIYGJgYpBn/F8PgikMzAxsDDz/LP4DBZmY/jMwMsARSB4AGHQLytbu\n" +
            "zO8tALgBAQAhCAB4XlNk4GAIYGRgYjBg/F8PgikMjEB45Z/F//8gLgCP/wyS3+8=\n" +
            "zO88ALgBAQAhCQB4XlNk4GQIYGRgZghn/F8PgikMrEDelX8F/xiYmBgYGBkYGJgY/v9nYABJAgAdxg3+hew=\n" +
            "zO8lALgBAQAhCgB4XlNk4GII+A8E8gz/60EwhQEGQDwAzn0Mcev0\n" +
            "zO8mALgBAQAhCwB4XlNk4GYIYAACJYb/9SCYAuKAAYgHAG0+CHlA9Q==\n" +
            "zO8yALgBAQAhDAB4XlNk4GEIYGBgZJBh/F8PgikMzEB4gsHiPyMjA0iCASwBAL1uCn+e8A==\n" +
            "zO8tALgBAQAhDQB4XlNk4GUI+PefkUGb4X89CKYwMALhBEaL/4wgLgC1RgxNhvA=\n" +
            "zO80ALgBAQAhDgB4XlNk4GMIYGRgYihj+F8PgikMzAysDCcYUhgYGBihiBEIwNIA5/IKDpfw\n" +
            "zO80ALgBAQAhDwB4XlNk4GcIYGZgZLjO8L8eBFMY2BmYGQr+TWBkZAADBA0CICUAOeYLSM7w\n" +
            "zO86ALgBAQAhEAB4XlNkEGAIYGJgZpBm/F8PgikMLAzsDCv+WvxnYGBgBGFGRhAB40EwSCUAbM4LbYzu\n" +
            "zO8nALgBAQAPOgB4XuNnsGII+P//739fxv/1IJjCAAMgHgDVmAy8L/A=\n" +
            "zO8nALgBAQAPOwB4XuNnsGYIYGH48z+I8X89CKYwwACIBwCjpgrHMPI=\n" +
            "zO8nALgBAQAPPAB4XuNnsGEIYGf4/T+Y8X89CKYwwACIBwCkDwrLpvI=\n" +
            "zO8nALgBAQAPPQB4XuNnsGUIYGf4/f8Sw/96EExhgAEQDwCvAQtKK/M=\n" +
            "zO8nALgBAQAPPgB4XuNnsGMIYGP4/X8hw/96EExhgAEQDwCqzgsZCvM="

    /**
     * Each read of this property builds a new Flowable. Because startWith receives a value that is
     * already computed, dataUrl is evaluated and mCounter advanced at that moment, even if nobody
     * ever subscribes. Every subscriber to that same Flowable then receives that identical first
     * URL.
     */
    val dataUrlFlowable: Flowable<String>
        get() {
            // interval waits a full ten seconds before its first tick. The sequence is therefore
            // the start value at once, then one URL at 10 s, 20 s and so on. Ticks run on a
            // newThread worker, so the later dataUrl reads happen off the subscriber's thread.
            return Flowable.interval(MAP_DATA_INTERVAL, TimeUnit.SECONDS, Schedulers.newThread())
                    .map { dataUrl }
                    .startWith(dataUrl)
        }

    /**
     * Unlike dataUrlFlowable, this has no start value, so the first batch arrives only when the
     * first five-second window closes.
     */
    val historyFlowable: Flowable<IntArray>
        get() {
            // One history read per second. Each subscription runs its own ticker, but all of them
            // advance the same mHistoryCounter, so two subscribers see interleaved triples rather
            // than identical ones.
            return Flowable.interval(1, TimeUnit.SECONDS, Schedulers.newThread())
                    .map { history }
                    .buffer(MAP_HISTORY_INTERVAL, TimeUnit.SECONDS)
                    .map {
                        // buffer hands over a list of the three-element lists collected in the
                        // window, which are flattened in arrival order. Example: a window holding
                        // the first two triples gives 0, 0, 2500, 0, 5000, 0. The window timer
                        // runs separately from the one-second ticker, so a batch can hold one tick
                        // more or fewer than five. A window with no ticks yields an empty
                        // IntArray.
                        mutableListOf<Int>().run {
                            for (list in it) {
                                addAll(list.toList())
                            }
                            // Converts the boxed list to the primitive IntArray that the Flowable
                            // emits.
                            toIntArray()
                        }
                    }
        }

    /**
     * Formats the URL for the current counter, then advances and wraps the counter, so each read
     * returns the next file. Trace with MAP_COUNT = 1: mCounter 0 gives a URL ending in
     * data_00000.map, then becomes 1, reaches MAP_COUNT and resets to 0.
     */
    val dataUrl: String
        get() {
            // MAP_URL is recomputed from the system properties on every read, so a property
            // changed at runtime affects the next URL built here.
            val filename: String = String.format(MAP_URL, mNumberFormat.format(mCounter))
            // The URL above uses the value from before the increment. The increment-then-wrap
            // keeps mCounter between 0 and MAP_COUNT - 1.
            mCounter++
            if (mCounter >= MAP_COUNT) {
                mCounter = 0
            }
            return filename
        }

    /**
     * Returns the lines of MAP_STRING one per read, in order, starting again at the first line
     * after the last.
     */
    val dataString: String
        get() {
            // mStringCounter is always a valid index here, because the wrap below runs before the
            // next read and the split list always has at least one element.
            val str: String = mMapStringList[mStringCounter]
            mStringCounter++
            if (mStringCounter >= mMapStringList.size) {
                mStringCounter = 0
            }
            return str
        }

    /**
     * Returns the next three values of MAP_HISTORY scaled to integers, advancing the triple
     * counter on each read.
     */
    val history: List<Int>
        get() {
            // copyOfRange takes the half-open range from 3c up to but not including 3c + 3. For
            // example, counter 2 yields elements 6, 7 and 8, which are 0.5, 0.25 and 0.5.
            val history = MAP_HISTORY.copyOfRange(mHistoryCounter * 3, (mHistoryCounter + 1) * 3)
            // The wrap test checks whether the next triple would reach the array's end.
            // MAP_HISTORY has 88 elements, so counter 28 still reads elements 84 to 86. The
            // counter then becomes 29, (29 + 1) * 3 = 90 is at least 88, and it returns to 0.
            // Reads therefore cycle through 29 triples.
            mHistoryCounter++
            if ((mHistoryCounter + 1) * 3 >= MAP_HISTORY.size) {
                mHistoryCounter = 0
            }
            // Each float is multiplied by 10000 and truncated toward zero: 0.25 becomes 2500, -0.5
            // becomes -5000 and 2.5 becomes 25000. A List is returned because historyFlowable
            // collects these per-tick lists before flattening them.
            return history.map { it * 10000 }.map(Float::toInt).toList()
        }

    /**
     * Rewinds only the data file counter, so the next dataUrl read starts at data_00000.map again.
     * The history and string positions carry on from where they were.
     */
    fun clear() {
        mCounter = 0
    }
}

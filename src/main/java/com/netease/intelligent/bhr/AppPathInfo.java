package com.netease.intelligent.bhr;

/**
 * Sizes shared by the camera pieces: the size of the last decoded frame, which a recording takes.
 */
public class AppPathInfo {
    public static int BITMAP_WIDTH = 640;
    public static int BITMAP_HEIGHT = 480;
}

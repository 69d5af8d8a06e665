package com.netease.addresspick.address;

/**
 * Colours and strings of the app's resources, through the context AppProfile holds.
 */
public class ResourcesUtil {
    public static int getColor(int colorRes) {
        return AppProfile.getContext().getResources().getColor(colorRes);
    }

    public static String getString(int stringRes) {
        return AppProfile.getContext().getResources().getString(stringRes);
    }
}

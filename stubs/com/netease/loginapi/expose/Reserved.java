/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.expose;

/** Marks a class whose members keep their names (the SDK reads them by reflection). */
public interface Reserved {
}

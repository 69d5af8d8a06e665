/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.urs.android.http.utils.parameter.library;

/** An object whose non-transient fields are sent as request parameters. */
public interface Parameterizable {
    /** Whether fields holding null are sent (as empty values) too. */
    boolean addNullValue();
}

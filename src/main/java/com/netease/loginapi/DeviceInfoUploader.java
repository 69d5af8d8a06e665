/*
 * Gathers device details into a JSON object, optionally adds a network-based location fix, and
 * posts the result over HTTP without waiting for the reply. uploadDeviceInfo validates its inputs,
 * builds an Info and calls its request method. Info fills its JSON at construction, then either
 * waits up to ten seconds for one location update or continues at once, and finally calls onReady
 * with di set to the JSON text. The callback passes the Info, which implements Parameterizable, as
 * the parameters of an asynchronous URSHttp POST whose string response is only logged. Failures
 * along the way are logged or dropped rather than returned to the caller.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.util.DeviceInfoHelper;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 设备信息上传
 */
public class DeviceInfoUploader {
    public static final String TAG = "LH_DeviceInfo";

    /**
     * Single shared instance; the private constructor prevents any other from being created.
     */
    public static DeviceInfoUploader INSTANCE = new DeviceInfoUploader();

    private DeviceInfoUploader() {
    }


    /**
     * 上传设备信息入口
     */
    public void uploadDeviceInfo(Context context, String rtid) {
        // Does nothing unless there is a context, a non-empty stored id and an rtid of exactly 32
        // characters; a 31-character rtid, for example, returns silently with no upload and no
        // log.
        if (context != null && !TextUtils.isEmpty(NEConfig.getId()) && !TextUtils.isEmpty(rtid) && rtid.length() == 32) {
            Info info = new Info(context, rtid);

            // onReady runs synchronously when no location wait is started, or later from the
            // location listener or the timeout.
            info.request(new Info.InfoCallback() {
                @Override
                public void onReady(Info info) {
                    Trace.p(DeviceInfoUploader.class, "提交的设备信息：%s", info);
                    AsyncHttpComms communicator = URSHttp
                            .async(new AsyncHttpComms.AsyncCommsCallback() {
                                @Override
                                public void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int status, Object cookie) {
                                    Trace.p(DeviceInfoUploader.class, "Error:%s", e);
                                }

                                @Override
                                public void onSuccess(Object response, URSHttp.AsyncCommsBuilder builder, int status, Object cookie) {
                                    Trace.p(DeviceInfoUploader.class, "Response:%s", response);
                                }
                            })
                            .setResponseReader(new StringResponseReader())
                            .parallel()
                            .want(String.class);
                    communicator.request(HttpMethod.POST, "https://stats.login.example/urs/__utm.gif", info);
                }
            });
            // Logged as soon as the request is started, which can be before the location wait or
            // the HTTP call finishes.
            Trace.p(getClass(), "Do DeviceInfo Upload:%s", rtid);
        }
    }

    /**
     * di stays null until onGetLocationStateComplete copies the JSON text into it, so an Info is
     * only complete once onReady has been called.
     */
    static class Info implements Reserved, Parameterizable {
        /**
         * Upper bound on the wait for a location fix: 10000 ms, ten seconds.
         */
        private static final long LOCATION_WAIT_MS = 10000;

        private String utid;

        private String rtid;

        /**
         * 记录对象实例的创建时间戳
         */
        private String time;

        /**
         * 设备信息（JSON）
         */
        private String di;

        private String src = "SDK";


        public Info(Context context, String rtid) {
            this.context = context;
            // If the stored id is empty, the identifiers stay null and the JSON stays empty;
            // uploadDeviceInfo checks the same condition first, so it never reaches this path.
            if (this.context != null && !TextUtils.isEmpty(NEConfig.getId())) {
                this.utid = NEConfig.getId();
                this.rtid = rtid;
                // Creation time in milliseconds since the epoch, kept as decimal text.
                this.time = System.currentTimeMillis() + "";

                // Becomes null if any lookup throws, which later stops request from doing
                // anything.
                mDeviceInfoJson = initDeviceInfo(context);
            }
        }

        private transient Context context;
        /**
         * Field initializers run before the constructor body, so this empty object exists even
         * when the constructor skips initDeviceInfo.
         */
        private transient JSONObject mDeviceInfoJson = new JSONObject();

        private String getProductVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // An unknown package name yields an empty version string rather than an error.
            return "";
        }

        private JSONObject initDeviceInfo(Context context) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sn", "android");
                jsonObject.put("sv", Build.VERSION.SDK_INT);
                jsonObject.put("dn", DeviceInfoHelper.getDeviceName(context));
                jsonObject.put("md", Build.MODEL);
                jsonObject.put("rs", DeviceInfoHelper.getResolution(context));
                jsonObject.put("ca", DeviceInfoHelper.getCarrier(this.context));
                jsonObject.put("nw", DeviceInfoHelper.getNetworkType(context));
                jsonObject.put("im", DeviceInfoHelper.getImei(context));

                // Latitude and longitude start as empty strings and are overwritten only when a
                // location fix arrives.
                jsonObject.put("la", "");
                jsonObject.put("lo", "");
                jsonObject.put("mac", DeviceInfoHelper.getMacAddress(context));
                jsonObject.put("is", DeviceInfoHelper.getIsFlag());
                jsonObject.put("uid", DeviceInfoHelper.getUniqueId(context));
                jsonObject.put("idcf", DeviceInfoHelper.getUniqueId(context));
                jsonObject.put("aid", DeviceInfoHelper.getAndroidId(context));
                jsonObject.put("pdt", NEConfig.getProduct());
                jsonObject.put("pv", getProductVersionName(context));
                jsonObject.put("yv", NEConfig.SDK_VERSION);
            } catch (Exception e) {
                // Any failure discards all collected fields. With null here, request neither
                // gathers a location nor calls back, so nothing is uploaded.
                return null;
            }
            return jsonObject;
        }

        @SuppressWarnings({"MissingPermission", "deprecation"})
        public void request(final InfoCallback callback) {
            // A null JSON means initDeviceInfo failed; the callback is then never invoked.
            if (context != null && mDeviceInfoJson != null) {
                // When hasPermissions returns false, no location is requested and completion
                // happens immediately below.
                if (DeviceInfoHelper.hasPermissions(context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    try {
                        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        if (locationManager != null) {
                            // Without a fix in LOCATION_WAIT_MS the wait ends and the info goes
                            // without coordinates.
                            final Handler wait = new Handler(Looper.myLooper());
                            // The listener and the timeout each cancel the other's path. A fix or
                            // a disabled provider clears pending messages on the wait handler, and
                            // the timeout removes the listener, so whichever comes first reports
                            // completion.
                            final LocationListener listener = new LocationListener() {
                                @Override
                                public void onLocationChanged(Location location) {
                                    Trace.p(DeviceInfoUploader.class, "onLocationChanged");
                                    wait.removeCallbacksAndMessages(null);
                                    // A null location still completes, just without coordinates.
                                    if (location != null) {
                                        // A put failure is ignored, leaving la and lo as empty
                                        // strings.
                                        try {
                                            mDeviceInfoJson.put("la", location.getLatitude());
                                            mDeviceInfoJson.put("lo", location.getLongitude());
                                        } catch (Exception e) {
                                        }
                                    }
                                    onGetLocationStateComplete(callback);
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras) {
                                    Trace.p(DeviceInfoUploader.class, "onStatusChanged:%s", status);
                                }

                                @Override
                                public void onProviderEnabled(String provider) {
                                    Trace.p(DeviceInfoUploader.class, "onProviderEnabled");
                                }

                                @Override
                                public void onProviderDisabled(String provider) {
                                    Trace.p(DeviceInfoUploader.class, "onProviderDisabled");
                                    wait.removeCallbacksAndMessages(null);
                                    onGetLocationStateComplete(callback);
                                }
                            };
                            // Asks for one update from the network provider; a null looper
                            // argument delivers it on the calling thread's looper.
                            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
                            wait.postDelayed(() -> {
                                locationManager.removeUpdates(listener);
                                onGetLocationStateComplete(callback);
                            }, LOCATION_WAIT_MS);
                        }
                        // Completion is left to the listener or to the timeout posted above.
                        return;
                    } catch (Exception e) {
                        // An exception while requesting the location falls through to the
                        // immediate completion below, so the upload still goes out, without
                        // coordinates.
                        Trace.p(DeviceInfoUploader.class, "Error:%s", e);
                    }
                }
                //获取失败，或者无权限
                onGetLocationStateComplete(callback);
            }
        }

        private void onGetLocationStateComplete(InfoCallback callback) {
            // Snapshot of the JSON as text at completion time, including any coordinates added by
            // the listener.
            di = mDeviceInfoJson.toString();
            callback.onReady(this);
        }

        @Override
        public boolean addNullValue() {
            return true;
        }

        public interface InfoCallback {
            void onReady(Info info);
        }

        @Override
        public String toString() {
            // Returns the device JSON, which is what the trace log in onReady prints.
            return mDeviceInfoJson.toString();
        }
    }


    static class StringResponseReader implements ResponseReader {

        /**
         * Only the enclosing class can create it, which it does for the upload request.
         */
        private StringResponseReader() {
        }

        @Override
        public Object findBizError(HttpResponse response) throws URSException {
            // Returning null means no error is ever extracted from the response body.
            return null;
        }

        @Override
        public Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException {
            try {
                // Decodes the body as UTF-8 text; an IOException is rethrown as URSException.
                return response.getResponseAsString("utf-8");
            } catch (IOException e) {
                throw URSException.from(e);
            }
        }
    }
}

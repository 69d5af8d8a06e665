/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpResponse;

public interface ResponseReader {
    Object findBizError(HttpResponse response) throws URSException;

    Object read(URSHttp.HttpCommsBuilder<?, ?> builder, HttpResponse response) throws URSException;
}

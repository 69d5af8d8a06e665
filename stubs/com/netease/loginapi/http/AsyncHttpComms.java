/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Sends one form request on a background thread and answers the callback with what the reader made of it. */
public class AsyncHttpComms {

    public interface AsyncCommsCallback {
        void onError(URSException e, URSHttp.AsyncCommsBuilder builder, int status, Object cookie);

        void onSuccess(Object response, URSHttp.AsyncCommsBuilder builder, int status, Object cookie);
    }

    private final URSHttp.AsyncCommsBuilder builder;

    AsyncHttpComms(URSHttp.AsyncCommsBuilder builder) {
        this.builder = builder;
    }

    public void request(final HttpMethod method, final String url, final Parameterizable params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                try {
                    String form = encode(params);
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            method == HttpMethod.GET && !form.isEmpty() ? url + "?" + form : url).openConnection();
                    connection.setRequestMethod(method.name());
                    if (method == HttpMethod.POST) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                    }
                    HttpResponse response = new HttpResponse(status, body.toByteArray());
                    ResponseReader reader = builder.reader;
                    Object error = reader == null ? null : reader.findBizError(response);
                    if (error != null) {
                        throw URSException.ofRuntime(status, String.valueOf(error));
                    }
                    Object result = reader == null ? response.getResponseAsString("utf-8") : reader.read(builder, response);
                    builder.callback.onSuccess(result, builder, status, null);
                } catch (Exception e) {
                    builder.callback.onError(URSException.from(e), builder, status, null);
                }
            }
        }).start();
    }

    private static String encode(Parameterizable params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Class<?> c = params.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(params);
                if (value == null && !params.addNullValue()) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                        .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return form.toString();
    }
}

/*
 * Stand-in for a piece of the URS sign-in SDK (com.netease.loginapi / com.netease.urs), which no registry
 * serves: the sign-in service is not rebuilt; these classes do what the app's own NEConfig and
 * DeviceInfoUploader call on them.
 */
package com.netease.loginapi.http;

public class URSHttp {

    public static AsyncCommsBuilder async(AsyncHttpComms.AsyncCommsCallback callback) {
        return new AsyncCommsBuilder(callback);
    }

    public static class HttpCommsBuilder<B extends HttpCommsBuilder<B, C>, C> {
        ResponseReader reader;
        Class<?> want;

        @SuppressWarnings("unchecked")
        public B setResponseReader(ResponseReader reader) {
            this.reader = reader;
            return (B) this;
        }
    }

    public static class AsyncCommsBuilder extends HttpCommsBuilder<AsyncCommsBuilder, AsyncHttpComms> {
        final AsyncHttpComms.AsyncCommsCallback callback;

        AsyncCommsBuilder(AsyncHttpComms.AsyncCommsCallback callback) {
            this.callback = callback;
        }

        /** Requests run on their own threads, side by side. */
        public AsyncCommsBuilder parallel() {
            return this;
        }

        public AsyncHttpComms want(Class<?> type) {
            this.want = type;
            return new AsyncHttpComms(this);
        }
    }
}

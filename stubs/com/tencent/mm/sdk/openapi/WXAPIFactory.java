// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk). No WeChat app is reachable here: this
// handle says WeChat is installed and current, keeps every request it is given in SENT (newest
// last) instead of starting WeChat, and hands no callback intents on.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
    public static final List<BaseReq> SENT = new CopyOnWriteArrayList<>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered;

            @Override
            public boolean registerApp(String id) {
                registered = id;
                return id != null;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x27000D00;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                SENT.add(req);
                return registered != null || appId != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}

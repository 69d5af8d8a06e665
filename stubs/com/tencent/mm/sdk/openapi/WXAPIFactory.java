// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk). No WeChat app is reachable here: this
// handle says WeChat is installed and current and keeps every request it is given in SENT (newest
// last) instead of starting WeChat. WeChat's answer comes back as an intent whose extras carry it
// (keyed as the SDK keys them): handleIntent builds the response from them and hands it on.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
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
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || handler == null) {
                    return false;
                }
                BaseResp resp;
                switch (extras.getInt("_wxapi_command_type")) {
                    case 1: // the answer to SendAuth.Req
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = extras.getString("_wxapi_sendauth_resp_token");
                        auth.state = extras.getString("_wxapi_sendauth_resp_state");
                        resp = auth;
                        break;
                    case 2: // the answer to SendMessageToWX.Req
                        resp = new SendMessageToWX.Resp();
                        break;
                    default:
                        return false;
                }
                resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
                resp.errStr = extras.getString("_wxapi_baseresp_errstr");
                resp.transaction = extras.getString("_wxapi_baseresp_transaction");
                handler.onResp(resp);
                return true;
            }
        };
    }
}

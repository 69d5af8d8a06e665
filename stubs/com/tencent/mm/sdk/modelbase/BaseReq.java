// Stand-in for the legacy WeChat SDK (com.tencent.mm.sdk): a request the app hands to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}

// Stand-in for the Aliyun IoT device-center bind-token callback (com.aliyun.alink.business.devicecenter),
// not served by any registry (the SDK's own spelling).
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.base.DCErrorCode;

public interface IOnTokenGetListerner {
    void onSuccess(GetTokenResult result);

    void onFail(DCErrorCode errorCode);
}

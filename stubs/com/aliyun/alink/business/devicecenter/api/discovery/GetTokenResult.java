// Stand-in for the Aliyun IoT device-center bind-token answer (com.aliyun.alink.business.devicecenter), not
// served by any registry.
package com.aliyun.alink.business.devicecenter.api.discovery;

public class GetTokenResult {
    public String token;

    public GetTokenResult(String token) {
        this.token = token;
    }
}

// Stand-in for the Aliyun IoT device-center error code (com.aliyun.alink.business.devicecenter), not
// served by any registry.
package com.aliyun.alink.business.devicecenter.base;

public class DCErrorCode {
    public String code;
    public String msg;

    public DCErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

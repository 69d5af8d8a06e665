// Stand-in for the URS sign-in SDK (com.netease.loginapi): names the request an answer belongs to.
package com.netease.loginapi.expose;

public enum URSAPI {
    SDK_INIT, AQUIRE_SMS_CODE, VERTIFY_SMS_CODE, URS_LOGIN, LOGOUT
}

// Stand-in for the URS sign-in SDK (com.netease.loginapi): the requests the app makes.
package com.netease.loginapi.expose;

import com.netease.loginapi.expose.vo.LoginOptions;

public interface URSAPIs {
    void requestInitMobApp();

    void aquireSmsCode(String mobile);

    void vertifySmsCode(String mobile, String code, LoginOptions options);

    void requestURSLogin(String account, String password, LoginOptions options);

    void requestLogout();
}

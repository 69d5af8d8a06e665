// Stand-in for the Tuya device-cloud SDK (com.tuya.smart): the signed-in account.
package com.tuya.smart.android.user.bean;

public class User {
    private final String username;

    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /** The account id: here the uid or phone the account signed in with. */
    public String getUid() {
        return username;
    }
}

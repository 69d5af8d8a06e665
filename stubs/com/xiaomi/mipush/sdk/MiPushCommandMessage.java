/*
 * Stand-in for the Xiaomi MiPush SDK, which no registry serves: the message types and the receiver base
 * that turns MiPush broadcasts into these callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
    private String command;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}

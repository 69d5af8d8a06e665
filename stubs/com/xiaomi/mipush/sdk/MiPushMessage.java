/*
 * Stand-in for the Xiaomi MiPush SDK, which no registry serves: the message types and the receiver base
 * that turns MiPush broadcasts into these callbacks.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

/*
 * Stand-in for html-textview's LocalLinkMovementMethod: Android's LinkMovementMethod as a shared instance.
 */
package org.sufficientlysecure.htmltextview;

import android.text.method.LinkMovementMethod;

public class LocalLinkMovementMethod extends LinkMovementMethod {
    private static LocalLinkMovementMethod sInstance;

    public static LocalLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LocalLinkMovementMethod();
        }
        return sInstance;
    }
}

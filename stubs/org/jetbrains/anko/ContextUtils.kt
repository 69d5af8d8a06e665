// Stand-in for Anko commons (org.jetbrains.anko, not served by any registry): runs a block on the main
// thread, at once when already on it, else posted to the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

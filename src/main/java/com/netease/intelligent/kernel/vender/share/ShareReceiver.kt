/*
 * Relays share results from local broadcasts to in-process listeners. startReceiver registers one
 * shared receiver instance for the share-result action, and each matching broadcast is passed to
 * every listener added through registerListener. The static listener list is guarded by lock for
 * registration and dispatch. stop unregisters that same instance, which getInstance keeps as a
 * single object.
 */
package com.netease.intelligent.kernel.vender.share

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import code.solution.base.BaseApplication
import com.netease.intelligent.kernel.util.BroadcastUtils

class ShareReceiver : BroadcastReceiver() {

    interface ShareResultListener {
        fun onResponse(result: String, code: Int)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        context ?: return
        intent ?: return
        val target = intent.getStringExtra(BroadcastUtils.BROADCAST_EXTRA_KEY_TARGET) ?: ""
        // A missing result extra counts as RESULT_SUCC, and a missing target becomes an empty
        // string.
        val code = intent.getIntExtra(BroadcastUtils.BROADCAST_EXTRA_KEY_RESULT, ShareInfo.RESULT_SUCC)
        // Listeners run in registration order while the lock is held.
        synchronized(lock) {
            for (listener in sListeners) {
                listener.onResponse(target, code)
            }
        }
    }

    companion object {
        private var shareReceiver: ShareReceiver? = null
        private val lock = ByteArray(0)
        private val sListeners = ArrayList<ShareResultListener>()

        fun registerListener(listener: ShareResultListener) {
            synchronized(lock) {
                sListeners.add(listener)
            }
        }

        fun unregisterListener(listener: ShareResultListener) {
            synchronized(lock) {
                sListeners.remove(listener)
            }
        }

        @Synchronized
        fun getInstance(): ShareReceiver {
            if (shareReceiver == null) {
                shareReceiver = ShareReceiver()
            }
            return shareReceiver!!
        }

        fun startReceiver() {
            val filter = IntentFilter()
            filter.addAction(BroadcastUtils.BROADCAST_SHARE_RESULT)
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).registerReceiver(getInstance(), filter)
        }

        fun stop() {
            LocalBroadcastManager.getInstance(BaseApplication.getContext()).unregisterReceiver(getInstance())
        }
    }
}

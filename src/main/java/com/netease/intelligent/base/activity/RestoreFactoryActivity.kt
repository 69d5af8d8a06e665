/*
 * Runs a factory-restore job supplied by the caller on a dedicated screen. Callers use entry,
 * which asks for confirmation first, or entryNoConfirm; both park the handler and optional result
 * callback in companion fields and start the activity. onCreate takes both over and clears the
 * fields, then runs the handler on a background thread. The handler reports through two lambdas
 * that switch to the UI thread to show the outcome, notify the callback and finish.
 */
package com.netease.intelligent.base.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import code.solution.widget.dialog.FlyDialog
import com.netease.intelligent.base.R
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.model.RestoreFactoryEvent
import org.greenrobot.eventbus.EventBus

class RestoreFactoryActivity : BaseActivity() {

    interface RestoreFactoryHandler {
        fun doRestoreFactory(
            successCallback: () -> Unit,
            failCallback: () -> Unit,
        )
    }

    interface RestoreFactoryResultCallback {
        fun onResultCallback(isSuccess: Boolean)
    }

    companion object {
        // Handed over to the activity instance in onCreate and cleared there
        private var handler: RestoreFactoryHandler? = null
        private var callback: RestoreFactoryResultCallback? = null

        fun entry(
            context: Context,
            handler: RestoreFactoryHandler,
            callback: RestoreFactoryResultCallback? = null,
        ) {
            FlyDialog.build(context)
                .setTitle(R.string.restore_factory_confirm_title)
                .setMessage(R.string.restore_factory_confirm_message)
                .setPositiveButton(R.string.restore_factory_confirm_positive) {
                    // The fields are set only when the user confirms; cancelling leaves them
                    // unchanged and starts nothing.
                    Companion.handler = handler
                    Companion.callback = callback
                    val intent = Intent(context, RestoreFactoryActivity::class.java)
                    context.startActivity(intent)
                }
                .setNegativeButton(R.string.cancel)
                .show()
        }

        fun entryNoConfirm(
            context: Context,
            handler: RestoreFactoryHandler,
            callback: RestoreFactoryResultCallback? = null,
        ) {
            Companion.handler = handler
            Companion.callback = callback
            val intent = Intent(context, RestoreFactoryActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mHandler: RestoreFactoryHandler? = null
    private var mCallback: RestoreFactoryResultCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_factory)

        // Moving and nulling the shared fields makes each handler run at most once; if the
        // activity starts without an entry call, mHandler is null and onCreate returns without
        // starting any work.
        mHandler = handler
        handler = null
        mCallback = callback
        callback = null

        if (mHandler == null) {
            return
        }

        // The restore runs off the main thread, and the callbacks may be invoked from any thread,
        // so each one posts its UI work through runOnUiThread.
        Thread {
            mHandler?.doRestoreFactory(successCallback = {
                runOnUiThread {
                    showSuccMask(R.string.restore_factory_success)
                    mCallback?.onResultCallback(true)
                    // On success, EventBus subscribers are notified alongside the optional
                    // callback.
                    EventBus.getDefault().post(RestoreFactoryEvent())
                    finish()
                }
            }, failCallback = {
                runOnUiThread {
                    FlyDialog.build(this)
                        .setTitle(R.string.restore_factory_fail)
                        .setPositiveButton(R.string.i_see) {
                            mCallback?.onResultCallback(false)
                            finish()
                        }
                        .show()
                }
            })
        }.start()
    }
}

/*
 * Each callback is stored under its request code before the request is sent. The result handler
 * takes the callback out and calls it once, and a result whose code has no callback is ignored.
 * retainInstance keeps the fragment and both maps across configuration changes, so a pending
 * callback still gets its result.
 */
package com.netease.intelligent.base.util

import android.content.Intent
import android.util.SparseArray
import androidx.fragment.app.Fragment

/**
 * A headless fragment that starts activities and asks for permissions on behalf of OnResultProxy,
 * and hands each result to the callback registered under its request code.
 */
class ProxyOnResultFragment : Fragment() {

    private val activityCallbacks = SparseArray<OnResultProxy.ActivityResultCallback>()
    private val permissionCallbacks = SparseArray<OnResultProxy.PermissionResultCallback>()

    init {
        retainInstance = true
    }

    fun startActivityForResult(intent: Intent, requestCode: Int, callback: OnResultProxy.ActivityResultCallback) {
        // A second request with the same code replaces the earlier callback, which then never
        // hears back.
        activityCallbacks.put(requestCode, callback)
        startActivityForResult(intent, requestCode)
    }

    fun requestPermissions(permissions: Array<String>, requestCode: Int, callback: OnResultProxy.PermissionResultCallback) {
        permissionCallbacks.put(requestCode, callback)
        requestPermissions(permissions, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callback = activityCallbacks.get(requestCode) ?: return
        // The callback is removed before it is called, so it can start a new request under the
        // same code.
        activityCallbacks.remove(requestCode)
        callback.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callback = permissionCallbacks.get(requestCode) ?: return
        permissionCallbacks.remove(requestCode)
        callback.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}

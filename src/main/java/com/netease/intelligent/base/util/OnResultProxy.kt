/*
 * Routes activity-result and permission requests through a headless ProxyOnResultFragment attached
 * to the given activity under a fixed tag. Construction finds or adds that fragment once, and each
 * public method forwards its intent or permissions, request code and callback object to it.
 * Callers get results through the callback interfaces declared here.
 */
package com.netease.intelligent.base.util

import android.content.Intent
import androidx.fragment.app.FragmentActivity

class OnResultProxy(activity: FragmentActivity) {

    private val TAG: String = "OnResultProxy"
    private val mProxyOnResultFragment: ProxyOnResultFragment

    fun startActivityForResult(clazz: Class<*>, requestCode: Int, callback: ActivityResultCallback) {
        startActivityForResult(Intent(mProxyOnResultFragment.activity, clazz), requestCode, callback)
    }

    fun startActivityForResult(intent: Intent, requestCode: Int, callback: ActivityResultCallback) {
        mProxyOnResultFragment.startActivityForResult(intent, requestCode, callback)
    }

    fun requestPermissions(permissions: Array<String>, requestCode: Int, callback: PermissionResultCallback) {
        mProxyOnResultFragment.requestPermissions(permissions, requestCode, callback)
    }

    private fun getProxyOnResultFragment(activity: FragmentActivity): ProxyOnResultFragment {
        var proxyOnResultFragment = findProxyOnResultFragment(activity)
        if (proxyOnResultFragment == null) {
            proxyOnResultFragment = ProxyOnResultFragment()
            val fragmentManager = activity.supportFragmentManager
            // Running pending transactions right after the commit attaches the fragment at once,
            // so the forwarded calls can use its activity. Allowing state loss lets the add go
            // through even after the activity saved its state.
            fragmentManager.beginTransaction().add(proxyOnResultFragment, TAG).commitAllowingStateLoss()
            fragmentManager.executePendingTransactions()
        }
        return proxyOnResultFragment!!
    }

    private fun findProxyOnResultFragment(activity: FragmentActivity): ProxyOnResultFragment? {
        // A fragment already added under this tag is reused, so several proxies on one activity
        // share one fragment.
        return activity.supportFragmentManager.findFragmentByTag(TAG) as ProxyOnResultFragment?
    }

    fun interface ActivityResultCallback {

        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    }

    interface PermissionResultCallback {

        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    }

    /**
     * This block runs after TAG is set because Kotlin initializes in declaration order; moving it
     * above TAG would look the fragment up with a null tag.
     */
    init {
        mProxyOnResultFragment = getProxyOnResultFragment(activity)
    }

}

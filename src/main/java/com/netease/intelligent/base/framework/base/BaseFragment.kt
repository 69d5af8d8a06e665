/*
 * Gives fragments a host reference typed as BaseActivity and a LifecycleOwner of their own. Its
 * registry is moved from create to destroy by the fragment's callbacks, and each event is sent
 * after the parent's callback returns.
 */
package com.netease.intelligent.base.framework.base

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

abstract class BaseFragment : code.solution.base.BaseFragment() {
    /** The host as a BaseActivity, for subclasses; null under any other host. */
    @get:JvmName("hostActivity")
    @set:JvmName("assignHostActivity")
    protected var activity: BaseActivity? = null
    private val mLifecycleOwner = object : LifecycleOwner {
        override fun getLifecycle(): Lifecycle {
            return mLifecycleRegistry
        }
    }
    /**
     * Must stay declared after mLifecycleOwner, because the registry is built from the owner while
     * the fragment is being constructed.
     */
    private val mLifecycleRegistry: LifecycleRegistry = LifecycleRegistry(mLifecycleOwner)

    fun getBaseActivity(): BaseActivity? {
        return activity
    }

    protected fun setActivity(activity: BaseActivity?) {
        this.activity = activity
    }

    fun getLife(): LifecycleOwner {
        return mLifecycleOwner
    }

    /**
     * Named lifeOwner on the JVM so it doesn't clash with getLife().
     */
    @get:JvmName("lifeOwner")
    val life: LifecycleOwner get() = getLife()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Any other host leaves activity as it was, which is null unless it was set through
        // setActivity.
        if (activity is BaseActivity) {
            this.activity = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchLifecycle(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        dispatchLifecycle(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        dispatchLifecycle(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        dispatchLifecycle(Lifecycle.Event.ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        dispatchLifecycle(Lifecycle.Event.ON_STOP)
    }

    override fun onDestroy() {
        super.onDestroy()
        dispatchLifecycle(Lifecycle.Event.ON_DESTROY)
    }

    private fun dispatchLifecycle(event: Lifecycle.Event) {
        mLifecycleRegistry.handleLifecycleEvent(event)
    }

    open fun onBackPressed(): Boolean {
        return false
    }

}

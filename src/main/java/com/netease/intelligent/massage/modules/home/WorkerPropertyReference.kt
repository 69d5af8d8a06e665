/*
 * Reads and writes the activity's mWorker field, so callers can get or replace the worker through
 * this object.
 */
package com.netease.intelligent.massage.modules.home

import com.netease.intelligent.massage.manager.MassageWorker

internal class WorkerPropertyReference(
    private val activity: HomeActivity
) {

    fun get(): MassageWorker {
        return activity.mWorker
    }

    fun set(worker: MassageWorker) {
        activity.mWorker = worker
    }
}

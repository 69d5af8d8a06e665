/*
 * Extends EquipComponentApi with two sweeper calls: opening a clean log by its id, and an
 * Observable emitting sweeper info as strings.
 */
package com.netease.intelligent.components.sweeper

import android.content.Context

import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.components.EquipComponentApi

import io.reactivex.Observable

interface SweeperApi : EquipComponentApi {
    fun showCleanLog(context: Context, logId: String)
    fun getSweeperInfo(activity: BaseActivity): Observable<Array<String>>
}

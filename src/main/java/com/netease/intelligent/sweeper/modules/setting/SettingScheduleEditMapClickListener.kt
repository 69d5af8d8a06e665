/*
 * Opens a map picker for the schedule being edited and writes the choice back into
 * activity.mSchedule. The dialog is built once and kept in activity.mMapDialog. Each click
 * refreshes the dialog's map list and preselected row, then shows it. Nothing happens while
 * activity.mMemoryMaps is null.
 */
package com.netease.intelligent.sweeper.modules.setting

import android.view.View

internal class SettingScheduleEditMapClickListener(private val activity: SettingScheduleEditActivity)
    : View.OnClickListener {
    override fun onClick(v: View) {
        activity.mMemoryMaps?.let { memoryMaps ->
            if (activity.mMapDialog == null) {
                // The selection callback is built only with the first dialog, so it reads
                // activity.mMemoryMaps afresh rather than the memoryMaps captured on that first
                // click.
                activity.mMapDialog = SettingScheduleEditMapDialog(
                    activity, memoryMaps) { index ->
                    if (index == SettingScheduleEditMapDialog.INDEX_UNLIMITED) {
                        // The unlimited entry means no map: mapId and cleanSchemeId both become 0
                        // and the scheme row is hidden.
                        activity.mSchedule.mapId = 0L
                        activity.mSchedule.cleanSchemeId = 0L
                        activity.mSchemes.clear()
                        activity.mSchemeTI.visibility = View.GONE
                    } else {
                        // An index outside mapList, or a null list, gives mapId 0.
                        val mapId = activity.mMemoryMaps?.mapList?.getOrNull(index)?.mapId ?: 0L
                        // Only a real change of map clears the scheme; picking the same map again
                        // keeps cleanSchemeId.
                        if (activity.mSchedule.mapId != mapId) {
                            activity.mSchedule.cleanSchemeId = 0L
                            activity.mSchemes.clear()
                        }
                        activity.mSchedule.mapId = mapId
                        activity.mSchemeTI.visibility = View.VISIBLE
                    }
                    activity.mIsChange = true
                    activity.updateView()
                    activity.updateMap()
                    activity.invalidateOptionsMenu()
                }
            }
            // indexOfFirst gives -1 when no map has the schedule's mapId; INDEX_UNLIMITED is used
            // only when mapList is null.
            val index = memoryMaps.mapList?.indexOfFirst {
                it.mapId == activity.mSchedule.mapId
            } ?: SettingScheduleEditMapDialog.INDEX_UNLIMITED
            activity.mMapDialog?.setMemoryMaps(memoryMaps)
            activity.mMapDialog?.setSelectedIndex(index)
            activity.mMapDialog?.show()
        }
    }
}

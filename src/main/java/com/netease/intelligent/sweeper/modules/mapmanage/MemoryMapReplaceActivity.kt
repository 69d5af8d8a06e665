/*
 * Reuses the memory-map list screen in replace mode for one history map. The intent carries that
 * map's id, and onCreate sets the mode fields before the base setup. It then shows a close icon in
 * the app bar and hides the add area. Pressing home asks for confirmation before the screen
 * closes.
 */
package com.netease.intelligent.sweeper.modules.mapmanage

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import code.solution.base.BaseApplication
import code.solution.widget.dialog.FlyDialog

import com.netease.intelligent.base.widget.AppBar
import com.netease.intelligent.sweeper.R

class MemoryMapReplaceActivity : BaseMemoryMapListActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Defaults to 0 when the intent has no id extra.
        mHistoryId = intent.getLongExtra(HISTORY_MAP_ID, 0)
        mIsReplace = true
        // The fields above are assigned first, so they already hold these values during the base
        // class's setup.
        super.onCreate(savedInstanceState)
        mAppBar.setNavigationType(AppBar.NAVIGATION_TYPE_CLOSE)
        mMapAddLayout.visibility = View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Any item other than home goes to the base handling.
        if (item?.itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item)
        }
        FlyDialog.build(this)
            .setMessage(R.string.sweeper_map_replace_undo)
            .setNegativeButton(R.string.cancel) {}
            .setPositiveButton(R.string.sweeper_quit) {
                finish()
            }.show()
        // Returning true consumes the home press, so the screen stays open until the user picks
        // quit.
        return true
    }
    companion object {
        const val HISTORY_MAP_ID = "HISTORY_MAP_ID"
        const val TAG = "MemoryMapListActivity"
        fun buildIntent(historyMapId: Long): Intent {
            return Intent(BaseApplication.getContext(), MemoryMapReplaceActivity::class.java).apply {
                putExtra(HISTORY_MAP_ID, historyMapId)
            }
        }
    }

}

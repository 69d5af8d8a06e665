/*
 * Shows a device's display name and lets the user edit it, as a titled text row. All three
 * constructors run init, which sets the title and a click listener. Nothing happens on a tap until
 * setEquip has stored a device. A tap opens EquipAliasEditActivity for a result. On RESULT_OK, the
 * device returned under the "equip" extra is passed back through setEquip, so the row shows the
 * new name.
 */
package com.netease.intelligent.kernel.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import com.netease.intelligent.base.framework.BaseEntry
import com.netease.intelligent.base.util.OnResultProxy
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.kernel.R
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.store.entry.Equip

class VisibleEquipAliasItem : VisibleTextItem {
    private var mEquip: Equip? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun setEquip(equip: Equip) {
        mEquip = equip
        // Falls back to the name when the alias is null or empty: alias "" shows name, alias
        // "Kitchen" shows "Kitchen".
        text = equip.alias.isNullOrEmpty().let { if (it) equip.name else equip.alias }
    }

    private fun init(context: Context) {
        setTitle(R.string.kernel_widget_equip_alias_title)

        setOnClickListener {
            mEquip?.let { equip ->
                val intent = EquipAliasEditActivity.bindIntent(context, equip)
                // The edit screen opens only when the context is a FragmentActivity; otherwise the
                // tap does nothing.
                if (context is FragmentActivity)
                    BaseEntry.startActivityForResultAsync(context, intent, object : OnResultProxy.ActivityResultCallback {
                        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                            // A cancelled result, or one without an "equip" extra, leaves the
                            // current text unchanged.
                            if (resultCode == Activity.RESULT_OK) {
                                (data?.getSerializableExtra("equip") as Equip?)
                                    ?.let { setEquip(it) }
                            }
                        }
                    })
            }
        }
    }
}

/*
 * Settings screen for the focused massage device. onCreate inflates the layout, wires the row
 * handlers in init, then getData loads the focused equip and passes it to the alias and unbind
 * rows. The consumable, guidance and instruction rows each open a web page whose address is read
 * from the product config. Unbinding returns RESULT_OK to the caller and closes the screen.
 */
package com.netease.intelligent.massage.modules.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.netease.intelligent.base.framework.base.BaseActivity
import com.netease.intelligent.base.util.L
import com.netease.intelligent.base.util.bindView
import com.netease.intelligent.base.widget.visibleinfolist.VisibleTextItem
import com.netease.intelligent.components.hybrid.HybridApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.qiyu.QiyuUtil
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.widget.VisibleEquipAliasItem
import com.netease.intelligent.kernel.widget.VisibleUnbindItem
import com.netease.intelligent.massage.R
import com.netease.intelligent.massage.manager.MassageManager
import com.netease.intelligent.massage.model.MassageProductConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.reflect.KProperty1

/**
 * 设置页
 */
class SettingActivity : BaseActivity() {

    /**
     * Set from the getFocusEquip callback, so it stays null until that emits.
     */
    private var mEquip: Equip? = null

    private val mNameAI: VisibleEquipAliasItem by bindView(R.id.ai_name)
    private val mConsumableTI: VisibleTextItem by bindView(R.id.ti_consumable)
    private val mGuidanceTI: VisibleTextItem by bindView(R.id.ti_guidance)
    private val mInstructionTI: VisibleTextItem by bindView(R.id.ti_instruction)
    private val mAboutTI: VisibleTextItem by bindView(R.id.ti_about)
    private val mUnbindUI: VisibleUnbindItem by bindView(R.id.ui_unbind)
    private val mHelpFeedbackTI: VisibleTextItem by bindView(R.id.ti_help_feedback)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.massage_activity_setting)

        init()

        getData()
    }

    private fun init() {
        window.setBackgroundDrawableResource(R.color.fill_4)
        mConsumableTI.setOnClickListener { showWeb(MassageProductConfig::consumableUrl) }
        mGuidanceTI.setOnClickListener { showWeb(MassageProductConfig::guidanceUrl) }
        mInstructionTI.setOnClickListener { showWeb(MassageProductConfig::instructionUrl) }
        mAboutTI.setOnClickListener {
            startActivity(SettingAboutActivity.buildIntent(this))
        }
        // RESULT_OK is how the launching screen learns the device was unbound, so setResult must
        // come before finish.
        mUnbindUI.setOnUnbindListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        mHelpFeedbackTI.setOnClickListener {
            QiyuUtil.openService(this)
        }
    }

    private fun getData() {
        // No schedulers are set here, so the callbacks run on whatever thread getFocusEquip emits
        // on. Errors are only logged through L::exception, which leaves the rows without an equip.
        MassageManager.getFocusEquip()
            .subscribe({ equip ->
                mEquip = equip
                mNameAI.setEquip(equip)
                mUnbindUI.setEquip(equip)
            }, L::exception)
    }

    /**
     * The property reference chooses which URL field to read. For example,
     * MassageProductConfig::guidanceUrl yields the guidance address. Fetching and mapping run on
     * the io scheduler, and the result is moved to the main thread before the web page is opened.
     */
    private fun showWeb(property: KProperty1<MassageProductConfig, String>) {
        MassageManager.getProductConfig()
            .subscribeOn(Schedulers.io())
            .map {
                property.get(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ url ->
                Hub.api(HybridApi::class).showWeb(this, url)
            }, L::exception)
    }

    companion object {
        /**
         * Builds an explicit intent with no extras, because the screen loads its equip itself.
         */
        fun buildIntent(context: Context): Intent {
            return Intent(context, SettingActivity::class.java)
        }
    }

}

/*
 * Runs the firmware module against the server that KernelTestSupport starts. A signed-in user
 * binds a device of product 9, a release is published on the firmware routes, and checkUpdate must
 * report it only for an older version. showUpdate opens UpdateCheckActivity, which starts
 * UpdateActivity; pressing its button hands the download data to the caller's UpdateAdapter. That
 * adapter's handler then drives progress and success back into the screen, and RESULT_OK is passed
 * up each activity by hand to the caller's callback.
 */
package com.netease.intelligent.firmware

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import code.solution.widget.dialog.FlyDialogConfig
import code.solution.widget.dialog.FlyPlainDialogActivity
import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.activity.RestoreFactoryActivity
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.firmware.Firmware
import com.netease.intelligent.components.firmware.FirmwareApi
import com.netease.intelligent.components.firmware.UpdateAdapter
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.equip.EquipManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.FirmwareRoutes

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class FirmwareUpdateTest {
    init {
        // This runs once per test instance, before the test method body.
        KernelTestSupport.start()
    }

    /** The caller's side of the OTA: it keeps what it was asked to install and the handler. */
    class RecordingAdapter : UpdateAdapter() {
        /**
         * The list holds version, url, totalLength and sign in that order, so one list equality
         * checks all four.
         */
        var asked: List<Any>? = null
        var handler: UpdateHandler? = null
        override fun onUpdate(version: String, releaseTime: Long, url: String, totalLength: Long, sign: String, updateHandler: UpdateHandler) {
            asked = listOf(version, url, totalLength, sign)
            handler = updateHandler
        }
    }

    @Test
    fun checkUpdateFindsNewFirmwareAndTheUpdateScreenRunsItThroughTheCallersAdapter() {
        val app = RuntimeEnvironment.getApplication()
        FlyDialogConfig.application = app
        KernelTestSupport.phoneSignIn()
        ProductPresenter.getProductList(true).await()
        val equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-9" }).await()
        EquipManager.syncFromCloud().await()
        // The module is installed only when absent, so it is never installed twice in one process.
        if (!Hub.isInstalled(Firmware::class)) Hub.install(Firmware::class)
        val api = Hub.api(FirmwareApi::class)

        // With no release published, nothing is newer. Once 1.2.0 is released, 1.0.0 is behind it,
        // but 1.2.0 itself is not.
        assertFalse(api.checkUpdate(equip.id, "1.0.0", "mcu").await())
        FirmwareRoutes.release(9, "mcu", "1.2.0", "http://127.0.0.1/fw-1.2.0.bin", 2048L,
            "[{\"title\":\"优化\",\"message\":\"清扫路线更合理\"}]", "c2lnbg==")
        assertTrue(api.checkUpdate(equip.id, "1.0.0", "mcu").await())
        assertFalse(api.checkUpdate(equip.id, "1.2.0", "mcu").await())

        val caller = Robolectric.buildActivity(RestoreFactoryActivity::class.java).setup().get()
        val adapter = RecordingAdapter()
        var updated: Boolean? = null
        api.showUpdate(caller, equip.id, "1.0.0", "mcu", adapter) { updated = it }
        val checkRequest = shadowOf(caller).nextStartedActivityForResult
        val check = Robolectric.buildActivity(UpdateCheckActivity::class.java, checkRequest.intent).setup().get()
        // The check screen starts the update screen only after its own check finishes
        // asynchronously, so the test polls for it.
        KernelTestSupport.waitFor { shadowOf(check).peekNextStartedActivityForResult() != null }
        val updateRequest = shadowOf(check).nextStartedActivityForResult
        val update = Robolectric.buildActivity(UpdateActivity::class.java, updateRequest.intent).setup().get()
        // This text is the message field of the release note JSON passed to release.
        assertEquals("清扫路线更合理", update.findViewById<TextView>(R.id.tv_content).text.toString())

        update.findViewById<Button>(R.id.btn_do).performClick()
        assertEquals(listOf("1.2.0", "http://127.0.0.1/fw-1.2.0.bin", 2048L, "c2lnbg=="), adapter.asked)
        // The button stays disabled while the update runs. Progress 40 shows as its label, a space
        // and 40%.
        assertFalse(update.findViewById<Button>(R.id.btn_do).isEnabled)
        adapter.handler!!.changProgress(40, "下载中")
        assertEquals("下载中 40%", update.findViewById<TextView>(R.id.tv_progress).text.toString())

        // Success is confirmed in a dialog; closing it returns RESULT_OK down the chain.
        adapter.handler!!.updateSuccess()
        var started: Intent
        // updateSuccess starts the dialog from the application, and other activities may be
        // started first. The loop skips started intents until the dialog's own turns up.
        do started = shadowOf(app).nextStartedActivity while (started.component!!.className != FlyPlainDialogActivity::class.java.name)
        val dialog = Robolectric.buildActivity(FlyPlainDialogActivity::class.java, started).setup()
        dialog.get().findViewById<Button>(code.solution.widget.dialog.R.id.dialog_ok).performClick()
        dialog.pause().stop().destroy()
        assertTrue(update.isFinishing)
        // Robolectric does not pass results between activities it built separately. Each result
        // code is therefore handed to the parent by hand: from update to check, then from check to
        // caller.
        shadowOf(check).receiveResult(updateRequest.intent, shadowOf(update).resultCode, null)
        assertTrue(check.isFinishing)
        shadowOf(caller).receiveResult(checkRequest.intent, shadowOf(check).resultCode, null)
        assertEquals(true, updated)
        assertEquals(Activity.RESULT_OK, shadowOf(check).resultCode)
    }
}

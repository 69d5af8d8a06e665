/*
 * Checks that installing the Sweeper component registers a SweeperApi whose getSweeperInfo answers
 * the about page for a bound robot. The test starts the kernel, signs in by phone, binds an
 * equipment for product 9, installs the component, focuses the equipment and builds the alias edit
 * screen as the context for the call. The installation is hub-wide state, so tearDown removes it
 * after each test.
 */
package com.netease.intelligent.sweeper.api

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.components.sweeper.Sweeper
import com.netease.intelligent.components.sweeper.SweeperApi
import com.netease.intelligent.hub.Hub
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.activity.EquipAliasEditActivity
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.sweeper.config.SweeperConfig
import com.netease.intelligent.sweeper.modules.util.SweeperManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class SweeperApiTest {

    @After
    fun tearDown() {
        // The isInstalled guard lets tearDown run whether or not the test got as far as the
        // install.
        if (Hub.isInstalled(Sweeper::class)) Hub.uninstall(Sweeper::class)
    }

    @Test
    fun lifeRegistersTheApiThatAnswersTheAboutPage() {
        KernelTestSupport.start()
        KernelTestSupport.phoneSignIn()
        // The product id is global config and is set to the same 9 that the presenter is indexed
        // with before the equipment is bound.
        SweeperConfig.productId = 9
        val equip = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-RV" }).await()
        Hub.install(Sweeper::class)
        val api = Hub.api(SweeperApi::class)
        // The implementation type must come back, not just some SweeperApi.
        assertTrue(api is SweeperApiImpl)
        SweeperManager.get().focusEquip(equip)
        val activity = Robolectric.buildActivity(EquipAliasEditActivity::class.java,
            EquipAliasEditActivity.bindIntent(RuntimeEnvironment.getApplication(), equip)).setup().get()
        val info = api.getSweeperInfo(activity).await()
        // The list is compared whole, so both the count and the order of the four entries matter;
        // the serial is the one given at bind.
        assertEquals(listOf("扫地机器人", "SN-RV", "1.0.8", "关于扫地机"), info.toList())
    }
}

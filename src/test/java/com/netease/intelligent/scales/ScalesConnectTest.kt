package com.netease.intelligent.scales

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipUser
import com.netease.intelligent.scales.model.EquipDataResult
import com.netease.intelligent.scales.util.ScalesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.KrellScale
import java.util.Calendar

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class ScalesConnectTest {
    private val server = KernelTestSupport.start()

    private lateinit var equip: Equip
    private lateinit var user: EquipUser

    @Before
    fun bindAScaleWithAUser() {
        KernelTestSupport.phoneSignIn()
        ScalesTestSupport.enableBluetooth()
        equip = ScalesTestSupport.bindScale()
        user = ScalesTestSupport.addUser(equip)
    }

    @After
    fun tearDown() = ScalesTestSupport.tearDown()

    /** A weighing of the app's user (71.2 kg), taken while the app was away. */
    private fun offlineWeighing() = KrellScale.Record(user.equipUserId.toLong(), 712, 31, 10, 29, 495, 541, 1610, 150, 5, 82)

    /** Job 2: connect, set the clock, read and erase the history, make the scale's users the app's. */
    @Test
    fun connectsSetsTheClockSyncsHistoryAndUsers() {
        val scale = KrellScale()
        // A stray user the app doesn't know and one weighing of the app's user, taken offline.
        scale.users.add(KrellScale.User(99, 160, 40, 0, 0, 550))
        scale.history.add(offlineWeighing())

        ScalesTestSupport.openHome(equip)
        ScalesTestSupport.connect(scale)

        KernelTestSupport.waitFor { scale.history.isEmpty() && scale.users.size == 1 && scale.users[0].id == user.equipUserId.toLong() }
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), scale.clock!!.get(Calendar.YEAR))
        val onScale = scale.users[0]
        assertEquals(listOf(175, 30, 1, 700), listOf(onScale.height, onScale.age, onScale.sex, onScale.weight))
        val stored = EquipDataPresenter.get(3).getEquipData(user.id).await().single()
        val result = com.netease.intelligent.base.util.GsonUtil.gson.fromJson(stored.result, EquipDataResult::class.java)
        assertEquals(71200, result.weight)
        assertEquals(1610000L, result.BMR)
        assertEquals(82, result.bodyScore)
    }

    /** Job 2: a history read the scale leaves unanswered saves nothing, so the scale keeps its history for the next connect. */
    @Test
    fun anUnreadHistoryStaysOnTheScale() {
        val scale = object : KrellScale() {
            override fun answer(f: ByteArray): MutableList<ByteArray> = if (f[2] == 0x35.toByte()) mutableListOf() else super.answer(f)
        }
        scale.history.add(offlineWeighing())

        ScalesTestSupport.openHome(equip)
        ScalesTestSupport.connect(scale)

        KernelTestSupport.waitFor { ScalesManager.isReady().test().values() == listOf(true) }
        assertEquals(1, scale.history.size)
    }
}

/*
 * Runs the kernel's store against the AppServer after a phone sign-in. The steps cover the product
 * list; binding, listing, renaming and sorting two pieces of equipment; adding an equipment user
 * and a measurement; reading family and environment info; and unbinding. Each step changes state
 * through a presenter or manager, then checks the server's JSON, the local store, or both. Later
 * steps use the ids produced by earlier ones, so the order matters. await blocks on each call
 * before the next step starts.
 */
package com.netease.intelligent.kernel.store

import com.netease.intelligent.AppTestRunner
import com.netease.intelligent.base.framework.IntelligentApplication
import com.netease.intelligent.kernel.KernelTestSupport
import com.netease.intelligent.kernel.KernelTestSupport.await
import com.netease.intelligent.kernel.api.handleItemResponse
import com.netease.intelligent.kernel.presenter.EnvManager
import com.netease.intelligent.kernel.presenter.EquipDataPresenter
import com.netease.intelligent.kernel.presenter.EquipPresenter
import com.netease.intelligent.kernel.presenter.ProductPresenter
import com.netease.intelligent.kernel.store.entry.Equip
import com.netease.intelligent.kernel.store.entry.EquipData
import com.netease.intelligent.kernel.store.equip.EquipDataManager
import com.netease.intelligent.kernel.store.equip.EquipManager
import com.netease.intelligent.kernel.store.equip.EquipUserManager
import com.netease.intelligent.kernel.store.family.FamilyManager
import com.netease.intelligent.kernel.store.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.AppServer

@RunWith(AppTestRunner::class)
@Config(application = IntelligentApplication::class)
class StoreSyncTest {
    private val server: AppServer = KernelTestSupport.start()

    @Test
    fun storeFollowsTheServer() {
        KernelTestSupport.phoneSignIn()
        val products = ProductPresenter.getProductList(true).await()
        // Nothing is bound yet, and the products must come back in exactly this id order.
        assertEquals(server.equips().size(), 0)
        assertEquals(listOf(9, 26, 3, 7, 8, 41, 42, 43, 17), products.map { it.id })

        // Equipment: bound on the server, listed into the store (twice: no copies), renamed, sorted.
        val scale = EquipPresenter[3].bindEquip(Equip().apply { name = "体脂秤"; sn = "SN-1" }).await()
        val vacuum = EquipPresenter[9].bindEquip(Equip().apply { name = "扫地机"; sn = "SN-2" }).await()
        EquipManager.syncFromCloud().await()
        // A second sync must not duplicate entries: the store still holds just these two, in bind
        // order.
        EquipManager.syncFromCloud().await()
        assertEquals(listOf(scale.id, vacuum.id), EquipManager.getSync().map { it.id })
        scale.alias = "浴室秤"
        EquipPresenter[3].updateEquip(scale).await()
        // The alias was changed on the local Equip before updateEquip, and both the server and the
        // store must show it.
        assertEquals("浴室秤", server.equips()[0].asJsonObject["alias"].asString)
        assertEquals("浴室秤", EquipManager.getSync(scale.id)!!.alias)
        // Sorting with the vacuum first reorders the server's list, so its first entry is now the
        // vacuum.
        EquipManager.sort(listOf(vacuum.id, scale.id)).await()
        assertEquals(vacuum.id, server.equips()[0].asJsonObject["id"].asString)

        // A user of the scale and a measurement, read back from the server into an empty store.
        val profile = UserManager.ensureMainUser().handleItemResponse().await()
        val equipUser = EquipUserManager.add(scale.id, profile).handleItemResponse().await()
        assertEquals(equipUser.id, server.equipUsers()[0].asJsonObject["id"].asString)
        val data = EquipData().apply { createTime = System.currentTimeMillis(); setResult(mapOf("weight" to 60)) }
        EquipDataPresenter.get(3).addEquipData(data, equipUser).await()
        // The measurement is polled for, since the server gets it only after addEquipData returns.
        KernelTestSupport.waitFor { server.data().size() == 1 }
        // With the local store emptied, the next sync can only find the measurement, and its
        // equipment-user link, by reading them from the server.
        EquipDataManager.clear().await()
        EquipDataManager.syncFromCloud().await()
        val stored = EquipDataManager.getSync().single()
        assertEquals(data.id, stored.id)
        assertEquals(equipUser.id, stored.equipUserRelation.target.id)

        // Family and environment.
        val family = FamilyManager.refreshFamilyInfo().await().familyList.single()
        // The single family has one room listing both bound ids, compared as sets so their order
        // does not matter.
        assertEquals(setOf(scale.id, vacuum.id), family.roomList.single().familyEquipList!!.map { it.equipId }.toSet())
        // The environment entry for the family shows a status text counting the two devices.
        assertEquals("2个设备", EnvManager.getEnvInfo(family.id).await().list!!.single().statusText)

        // Unbinding removes it on both sides and tells the product's listeners.
        val events = EquipPresenter[9].flow().test()
        EquipPresenter.unbind(vacuum).await()
        assertEquals(1, server.equips().size())
        assertNull(EquipManager.getSync(vacuum.id))
        // Exactly one event is expected: TYPE_UNBIND for the vacuum's id.
        assertEquals(listOf(EquipPresenter.Event.TYPE_UNBIND to vacuum.id), events.values().map { it.type to it.equip.id })
    }
}
